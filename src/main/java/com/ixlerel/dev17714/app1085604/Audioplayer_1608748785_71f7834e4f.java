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
 * Implements the click listener for the transport buttons plus the adapter's item-click and
 * context-menu callbacks, so the PlaylistAdapter created in updatePlaylistView routes taps and
 * long-press menus back to onItemClick and createContextMenu here.
 */
public class Audioplayer_1608748785_71f7834e4f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * Reconciles the cache service's entries with the playlist and the live playback state on a
     * worker thread, and returns true when any entry changed so onPostExecute can redraw the list.
     * The player field must be assigned before execute, since doInBackground dereferences it
     * without a check. The cacheSyncTask field holds a running instance so onStop can cancel it.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Boolean> {

        /**
         * The activity whose playlist, services and list this task reads and updates; every access
         * in doInBackground goes through it.
         */
        Audioplayer_1608748785_71f7834e4f player;

        /**
         * With both a playlist and a cache service present, every playlist item is visited once;
         * the branch with a bound audio service also writes playback states onto cache entries,
         * while the other branch only checks pinned and downloaded files.
         */
        @Override protected Boolean doInBackground(Object ... params) {

            // Accumulates across all items: any single setPinned or setStatus call turns it true,
            // and nothing turns it back to false.
            boolean listChanged = false;
            // If the playlist or the cache service is null, no entry is touched and false is
            // returned, so onPostExecute leaves the list as it is.
            if (player.playlist != null && player.audioCacheService != null) {
                // Connectivity is sampled once for the whole pass. A file only counts as cached
                // when Wi-Fi is connected, so on a data-only connection every pinned entry is
                // unpinned in this pass and every DOWNLOADED entry is reset to NONE.
                final boolean isWifi = NetworkUtils.isWifiConnected();
                // Any data connection is enough to resubmit QUEUED downloads below; only the
                // cached-file checks need Wi-Fi.
                final boolean isDataNetwork = NetworkUtils.isConnected();

                if (player.audioService != null) {
                    // Decides whether the service is on this screen's playlist; when it is not, an
                    // empty item is used as the current one, and isPlayingThisPlaylist is still
                    // tested wherever it matters below.
                    boolean isPlayingThisPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                    AudioItem currentItem = (isPlayingThisPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty());
                    // synchronise the cache service with the playlist data and service status
                    int count = player.playlist.size();
                    // The size is read once before the loop, and getItem may return null for an
                    // index; such items are skipped without affecting listChanged.
                    for (int i = 0; i < count; ++i) {
                        // Cancellation is checked once per item, so cancel(true) from onStop ends
                        // the pass after the current item; changes already sent to the cache
                        // service stay applied.
                        if (isCancelled()) break; // try and bail out if cancelled
                        AudioItem audioItem = player.playlist.getItem(i);
                        if (audioItem != null) {
                            // The item's uri is the key for every cache-service call in this loop.
                            final String key = audioItem.uri;
                            boolean isThisItemPlaying = audioItem.isSameTrack(currentItem);

                            // if is in the cache list, check if is cached and playing
                            if (player.audioCacheService.isDownloaded(key)) {
                                // getItem is used without a null check because isDownloaded has
                                // just reported the key.
                                CacheItem cacheItem = player.audioCacheService.getItem(key);
                                // A pinned entry is unpinned when its file cannot be confirmed. An
                                // unpinned DOWNLOADED entry is pinned when confirmed and reset to
                                // NONE otherwise; for example, on Wi-Fi with the file present it
                                // becomes pinned, and without Wi-Fi it becomes NONE, and both set
                                // listChanged.
                                if (cacheItem.pinned) {
                                    // item is marked as cached
                                    // check if it's actually been cached
                                    boolean isActuallyCached = isWifi && player.isCachedFileAvailable(cacheItem.fileName);
                                    if (!isActuallyCached) {
                                        player.audioCacheService.setPinned(key, false);
                                        listChanged = true;
                                    }
                                } else {
                                    // check the items state
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        // check if it's actually been cached
                                        boolean isActuallyCached = isWifi && player.isCachedFileAvailable(cacheItem.fileName);
                                        if (isActuallyCached) {
                                            player.audioCacheService.setPinned(key, true);
                                        } else {
                                            player.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                        }
                                        listChanged = true;
                                    }
                                }
                                // check if is queued - start queued transfers if necessary
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED entries are handed back to queueDownload when any data
                                // connection is up, but only for items that are downloadable and
                                // not live streams; QUEUED entries without a connection fall into
                                // the else branch, which leaves them alone.
                                if (isDataNetwork && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        player.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else {
                                    // check if is recently stopped
                                    if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                        // check if the item is currently playing
                                        if (!isPlayingThisPlaylist || !isThisItemPlaying) {
                                            // An entry still marked PLAYING or STREAMING whose
                                            // track is not the service's current one on this
                                            // playlist is moved to STOPPED, so rows stop showing
                                            // an active state for tracks that ended elsewhere.
                                            player.audioCacheService.setStatus(
                                                    key, CacheItem.CacheState.STOPPED);
                                            listChanged = true;
                                        }
                                    }
                                }
                            }

                            // Runs for every item, cached or not, after the checks above, so it
                            // has the last word for the current track: STREAMING or PLAYING while
                            // the service plays, PAUSED while paused, and nothing while stopped.
                            // While playing, listChanged is true on every pass.
                            if (isPlayingThisPlaylist && isThisItemPlaying) {
                                // this item is the current item
                                if (player.audioService.isPlaying()) {
                                    // isStreaming decides between the two active states; for
                                    // example a remote track playing without a local file would be
                                    // written as STREAMING.
                                    if (player.audioService.isStreaming()) {
                                        player.audioCacheService.setStatus(
                                                key, CacheItem.CacheState.STREAMING);
                                    } else {
                                        player.audioCacheService.setStatus(
                                                key, CacheItem.CacheState.PLAYING);
                                    }
                                    listChanged = true;
                                } else if (player.audioService.isPaused()) {
                                    player.audioCacheService.setStatus(
                                            key, CacheItem.CacheState.PAUSED);
                                    listChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // no audio service: only check the cached state of the items
                    int count = player.playlist.size();
                    // Same pin and download reconciliation as the branch above, without restarting
                    // queued downloads and without writing any playback state, since no service is
                    // bound to report one.
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) break; // bail out if cancelled
                        AudioItem audioItem = player.playlist.getItem(i);
                        // Null items are skipped here too, keeping both branches consistent.
                        if (audioItem == null) continue;
                        final String key = audioItem.uri;
                        if (player.audioCacheService.isDownloaded(key)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(key);
                            if (cacheItem.pinned) {
                                // check if it's actually been cached
                                boolean isActuallyCached = isWifi && player.isCachedFileAvailable(cacheItem.fileName);
                                if (!isActuallyCached) {
                                    player.audioCacheService.setPinned(key, false);
                                    listChanged = true;
                                }
                            } else {
                                // check the items state
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // check if it's actually been cached
                                    boolean isActuallyCached = isWifi && player.isCachedFileAvailable(cacheItem.fileName);
                                    if (isActuallyCached) {
                                        player.audioCacheService.setPinned(key, true);
                                    } else {
                                        player.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    listChanged = true;
                                }
                            }
                        }
                    }
                }
            } else if (player.playlist != null) {
                AudioCacheService acs = player.audioCacheService;
            }
            return listChanged;
        }
        /**
         * Runs on the UI thread with the flag from doInBackground; the task does not track which
         * rows changed, so the whole adapter is redrawn.
         */
        @Override protected void onPostExecute(Boolean listChanged) {
            if (isCancelled()) return;
            if (listChanged && player.recyclerView != null){
                RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
        /**
         * Nothing to undo on cancel: each change was already applied directly through the cache
         * service.
         */
        @Override protected void onCancelled() {}
    }

    /**
     * Registered in onStart for the two ringtone service results; both actions are recognised, and
     * a new branch here is where feedback for setAudioAsSound would go.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // no feedback is shown
            } else if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action)) {
                // no feedback is shown
            }
        }
    }
    /**
     * Turns the audio service's local broadcasts into UI changes. Every action is dropped unless
     * the service is on this screen's playlist, so playback started from another playlist never
     * moves this seek bar or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Also false while audioService is still null during binding, so early broadcasts are
            // discarded; onServiceConnected calls updatePlaybackUi to catch up.
            if (!isPlayingThisPlaylist()) {
                // action received is for something else!
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                // The extra must be the exact name of a PlaybackState constant; valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is missing.
                String stateString = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Stopped:
                        // onStop clears the seekBar field, so it may need to be found again here
                        // before it can be reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // A title other than the "no track" string is cleared to ""; a title
                        // already showing that string stays. For example statusText "Song A"
                        // becomes "", while the no_track text remains on screen.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing shows the pause button and resets position and time before audio
                    // starts, and takes the title from the service's now-playing text.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi re-reads duration and position and starts the
                        // one-second progressUpdater when the service reports playing.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Only the paused state starts the blinking of the current time label;
                        // every other state stops it.
                        startTitleBlink();
                        break;
                    default:
                        break;
                }
                // Each state change redraws every row so the playing row's indicator follows;
                // recyclerView is used without a null check because onCreate always assigns it.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position uses the same units as the seek bar's max, which
                    // updatePlaybackUi takes from getDuration, and the label is formatted from the
                    // same value.
                    int position = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the "no track" string instead of a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        // While the service is stopped, a title other than the "no track" string
                        // is replaced by "", matching the Stopped case above so a stopped service
                        // does not refill the title.
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do here
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                // An error message replaces the title; a broadcast without a message leaves the
                // title unchanged.
                if (error != null) setTrackTitle(error);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // ignore intents
        }
    }

    /**
     * Reacts to the playlist manager's LOAD, EXPAND and SAVE results; the new playlist is read
     * from the manager's static loaded slot, not from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before `playlist` is replaced, so it compares the service's list with
                // the old playlist: true when the service has no list or is on the same one.
                boolean update_audio_service = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap; because getPrefs normally yields
                // preferences, these are the saved preference values, and the new playlist adopts
                // them.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1608748785_71f7834e4f_PlaylistManager.getLoadedPlaylist();
                // A null result changes nothing; unlike the EXPANDED branch, this branch never
                // stops the refresh spinner.
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = (repeatMode);
                    playlist.shuffleMode = (shuffleMode);
                    // syncServicePlaylist already hands the list to the service unless the service
                    // is on a different playlist. The update_audio_service branch below then sets
                    // it again and resets trackIndex.
                    syncServicePlaylist(playlist);
                    // The adapter is created or given the new list, and the saved scroll position
                    // is restored inside updatePlaylistView.
                    updatePlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // save as last loaded playlist
                    savePlaylist();
                    // update the audio service
                    if (update_audio_service) {
                        // The service gets this playlist again after syncServicePlaylist;
                        // trackIndex is reset to 0 whenever the service is handed a list in this
                        // file.
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    // Controls are refreshed, and a service paused on this playlist resumes the
                    // blinking time label.
                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // On a failed load the list is rebuilt through the EXPAND action, which also
                // starts the refresh spinner.
                expandPlaylist(); // load failed, refresh the data
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as the LOADED branch, except there is no savePlaylist call here (the
                // EXPAND intent asks the manager to save), no updatePlaybackUi call, and the
                // spinner is stopped even when no playlist came back.
                boolean update_audio_service = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1608748785_71f7834e4f_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = (repeatMode);
                    playlist.shuffleMode = (shuffleMode);
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // update the audio service
                    if (update_audio_service) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // very little to do here
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status must be a PlaylistStatus constant name, since valueOf throws on
                // anything else; only ERROR_EXPANDING has an effect, stopping the spinner that
                // expandPlaylist started.
                String status = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus error = PlaylistStatus.valueOf(status);
                    switch (error) {
                        case ERROR_LOADING:
                            // very little to do here
                            break;
                        case ERROR_SAVING:
                            // very little to do here
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; changing a value loses
     * state saved under the old key at the next restore.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Bundle keys for the refresh-menu flags, expandability and the title text, also written in
     * onSaveInstanceState and read in onCreate.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog: the info dialog shows
     * results, and preparing the progress dialog is what starts a fetch.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    /**
     * Static, so one instance serves all instances of this screen; only isParentReachable reads
     * it.
     */
    private static AndromoActivity.AndromoSettings settings = new AndromoActivity.AndromoSettings();
    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it,
     * and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Obtained in onCreate, before onStart needs it for registering receivers.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set from bindService's return value in onStart and again by cacheConnection; a failed bind
     * leaves it false so the next onStart retries.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private AudioService audioService;
    /**
     * Cancelled and cleared in onStop so a sync pass does not outlive the screen's visible period.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The info dialog's inflated view; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position from it.
     */
    private View trackInfoView;
    /**
     * The info dialog's content, written by onTrackInfoLoaded and saved and restored across
     * recreation, so a reopened dialog shows the same text at the same scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; non-null while a fetch is outstanding, saved as a
     * Parcelable, and cleared when results arrive or the fetch is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose metadata fetch failed, written from the fetch listener's
     * onError; while an item's uri equals it, the info dialog opens at once with empty metadata
     * instead of fetching again.
     */
    volatile String lastBadHtml;

    /**
     * True from onTrackInfoLoaded until the info dialog's OK or cancel; while true, onCreate
     * passes a max age of 0 to loadPlaylist.
     */
    boolean showingTrackInfo;

    private final static String EXTRA_LAUNCH_SOURCE = "fromNotification";
    /**
     * When true, the playlist arrives through the manager's LOAD or EXPAND broadcasts and is saved
     * in onStop; when false, onCreate builds it directly from resources.
     */
    private boolean playlistExpandable;
    private boolean wasRetained;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Non-null only while the options menu kept its refresh item; the spinner helpers fall back to
     * startProgressWhenReady when it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu starts the
     * spinner when it is set.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
     */
    private boolean needRefreshAction;
    /**
     * The screen's playlist; replaced by manager broadcasts and by the service's own instance in
     * onServiceConnected when both are the same playlist.
     */
    private Playlist playlist;
    private ActionController playlistLoaderTask;

    /**
     * View references found lazily; seekBar and titleView are cleared in onStop and found again on
     * next use.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet set; onCreate fills it once, and it is passed to AppInfo.getAppName for the
     * fallback share text.
     */
    int themeColor = -1;
    /**
     * Index from the launching intent's "AutoPlayTrack" extra, -1 for none; consumed and reset by
     * whichever of onServiceConnected or updatePlaylistView first sees both service and playlist.
     */
    private int autoPlayTrack = -1;

    /**
     * Pending context action (1 ringtone, 2 notification, 3 alarm) and its playlist position,
     * carried across the settings screen and the permission prompt; -1 in both means nothing is
     * pending.
     */
    private int permissionRequestCode = -1;
    private int permissionItemId = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Mirror of the title text set by setTrackTitle; saved across recreation and compared with the
     * "no track" string in several places.
     */
    private String statusText;
    /**
     * One Toast reused by showToast, so rapid toggles replace the message instead of queueing new
     * toasts.
     */
    private Toast statusToast = null;
    /**
     * Replaced by applyToolbarColors from the theme or palette; primary tints active controls and
     * secondary tints inactive shuffle and repeat icons.
     */
    private int primaryColor = -0x20000001;
    private int secondaryColor = -0x20000001;
    /**
     * Muted palette color applied to the controls background in onToolbarSwatchReady.
     */
    private int swatchColor;
    /**
     * Receives the audio service once bound, refreshes the UI, reconciles playlists between screen
     * and service, then performs any pending autoplay.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is taken from the binder's serviceRef; later code checks audioService
            // for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            // Once true, onStart and playTrackAt do not bind again.
            serviceBound = true;
            updatePlaybackUi(); // initialize the ui
            // blink the time of a paused track if re-activated
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }
            // A service without a list, or with an empty one, adopts this screen's playlist with
            // auto-resume turned off.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                } else {
                    // When the service already holds the same playlist, this screen switches to
                    // the service's instance and points the adapter at it, so both share one
                    // object and its current index.
                    boolean ok = playlist.isSamePlaylist(currentPlaylist);
                    if (ok) {
                        playlist = currentPlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter pAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (pAdapter != null) {
                            pAdapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                // A track index from the launching intent takes priority over autoPlayPending, and
                // both are cleared once used so the track starts only once.
                if (autoPlayTrack >= 0) {
                    // play the track at the given index
                    playTrackAt(autoPlayTrack);
                    // reset the index
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // play the item at the head of the playlist
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Icons are refreshed because the playlist may have been replaced above.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }
        // The platform calls this when the service's process goes away, not on unbindService;
        // audioService is left as it is.
        @Override public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Receives the cache service and points it at its data files each time the screen starts.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            // Both calls run on every connect, so each onStart re-selects the file names in this
            // order.
            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile("Audioplayer_1608748785_71f7834e4f_cache.dat");
        }
        @Override public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            playlistLoaderTask = null;
        }
    };
    /**
     * Each run flips the current time label: titleBlinkVisible starts false, so the first run
     * hides the label and sets the flag, and the next run shows it again. stopTitleBlink forces
     * the label visible without resetting the flag.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override public void run() {
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Delegates to the shared settings with this screen's key.
     */
    @Override
    protected boolean isParentReachable() {
        return settings.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names array from resources that the base class uses for parent navigation.
        return getResources().getStringArray(com.ixlerel.dev17714.app1085604.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Activity title string reported to analytics.
        return getString(com.ixlerel.dev17714.app1085604.R.string.Audioplayer_1608748785_71f7834e4f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type string for analytics, the same word buildEventKey lowercases.
        return "Audio";
    }

    /**
     * Called by the base class; audio_main must contain the ids looked up in onCreate, and the
     * recycler in particular, which is used without a null check.
     */
    @Override
    protected void setContentView() {
        setContentView(com.ixlerel.dev17714.app1085604.R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // The base class is told not to apply a custom window color for this screen.
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        // Marks this as a list screen rather than a detail screen for the base class.
        return false;
    }

    /**
     * The body is empty and super is not called, so the superclass's version does nothing when the
     * user leaves.
     */
    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected boolean isToolbarEnabled() {
        // The base class shows a toolbar on this screen.
        return true;
    }

    /**
     * Wires the controls and the list, restores saved state, then picks the playlist source: the
     * manager's LOAD, a direct build from resources, or waiting on a manager already at work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608748785_71f7834e4f_activity_title);

        // initialize the bottom controls
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // A ViewStub is removed from the hierarchy when inflated, so after that findViewById
        // returns null and this block is skipped.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id its own layout gives it.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Play and pause are cached in fields because updatePlayPauseButtons toggles their
        // visibility on every state change.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        // Previous, next, shuffle and repeat are not cached; applyToolbarColors and the icon
        // updaters find them again when tinting.
        ImageButton icon = (ImageButton) findViewById(R.id.prev);
        if (icon != null) icon.setOnClickListener(this);
        icon = (ImageButton) findViewById(R.id.next);
        if (icon != null) icon.setOnClickListener(this);
        icon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (icon != null) icon.setOnClickListener(this);
        icon = (ImageButton) findViewById(R.id.indicator_repeat);
        if (icon != null) icon.setOnClickListener(this);

        // initialize the list
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Changes to the list's items do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Filled only while still -1, so a value already set is kept.
        if (themeColor == -1) {
            themeColor = AppInfo.getNameResId(this);
        }

        // True when the restored state shows the info dialog was open or a fetch was pending; it
        // only affects the max age passed to loadPlaylist below.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            // Null unless onSaveInstanceState stored an item, which it only does while a fetch is
            // outstanding.
            pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // The saved title is shown before the service binds, so a rotation keeps the last
            // text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Refresh and expandability flags come back as saved, keeping the menu consistent
            // after recreation.
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Read only on a fresh launch, not on recreation, so rotating the screen does not start
        // the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra(EXTRA_LAUNCH_SOURCE, false);
        }
        autoPlayPending = false;

        // attempt to load playlist - ignore expired playlists
        if (!Audioplayer_1608748785_71f7834e4f_PlaylistManager.isLoadingOrExpanding(this)) {
            // Checked only while the manager is idle; the track types and files arrays decide
            // whether the list must be expanded.
            playlistExpandable = Playlist.isExpandable(this,
                com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_types,
                com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // On a normal launch the max age is 86400000 ms, that is 24 hours; when the info
                // dialog was open or a fetch was pending, 0 is passed.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A list that needs no expansion is built synchronously from the four resource
                // arrays, with no manager round trip and no save in onStop.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.name = "Audioplayer_1608748785_71f7834e4f/playlist_6";
                pe = pe.addTracks(this,
                        com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_files,
                        com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_titles,
                        com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_descriptions,
                        com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_types);
                pe.buildMode = Playlist.BuildMode.AUTOMATIC;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                // The class name is the playlist id.
                pe.id = getClass().getName();
                playlist = pe.build();
                updatePlaylistView();
            }
        } else {
            // While the manager is busy, a recreated screen keeps its restored flags; a fresh one
            // recomputes expandability and shows the refresh item by default. The playlist stays
            // null until the manager's broadcast arrives.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_types,
                        com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_files);
                needRefreshAction = playlistExpandable; // default
            }
            // During a running expansion the spinner is requested; the menu does not exist yet, so
            // the request is kept in startProgressWhenReady.
            if (Audioplayer_1608748785_71f7834e4f_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Make sure the media volume is always adjusted, no matter what is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad goes into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();

        // -1 means theme colors are used until onToolbarSwatchReady supplies palette colors.
        applyToolbarColors(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int mutedColor, int vibrantColor) {
        // -1 in either argument means the palette gave no color; a muted color is applied to the
        // controls background and kept in swatchColor.
        if (mutedColor != -1) {
            swatchColor = mutedColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarColors(vibrantColor);
    }

    /**
     * With vibrantColor -1 the primary color comes from the toolbar theme; when that attribute is
     * missing the previous primaryColor stays. The secondary color starts as the primary and is
     * derived from it when the theme exists. Primary tints play, pause, previous, next, the title
     * and both times, and secondary tints shuffle and repeat; the icon updaters later retint those
     * two per mode.
     */
    private void applyToolbarColors(int vibrantColor) {
        if (vibrantColor == -1) {
            int vibrantTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (vibrantTheme != 0)
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, vibrantTheme));
        } else
            primaryColor = vibrantColor;

        secondaryColor = primaryColor;
        int mutedTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (mutedTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, mutedTheme), primaryColor);
        }

        ImageView iconView = (ImageView) findViewById(R.id.play);
        if (iconView != null)
            iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        iconView = (ImageView) findViewById(R.id.pause);
        if (iconView != null)
            iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(primaryColor);

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(primaryColor);

        iconView = (ImageView) findViewById(R.id.prev);
        if (iconView != null)
            iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        iconView = (ImageView) findViewById(R.id.next);
        if (iconView != null)
            iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        iconView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iconView != null)
            iconView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        iconView = (ImageView) findViewById(R.id.indicator_repeat);
        if (iconView != null)
            iconView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(primaryColor);
    }

    private static String buildEventKey() {
        // Yields "audio_event" by lowercasing the analytics type string.
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again from preferences on every start.
        playerMode = PodcastPreferences.getPlayerType(this);
        // serviceBinding blocks a second bind while the first is still pending; onStop clears both
        // flags.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent playerIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, Audioplayer_1608748785_71f7834e4f.this, AudioService.class);
            playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, playbackConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // Binding to the cache service is separate, so the two services connect independently
            // and in any order.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            // An intent sent without categories still matches a filter that lists
            // CATEGORY_DEFAULT, so these filters accept plain broadcasts.
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneServiceFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            setRingtoneServiceFilter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            setRingtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneServiceFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
        }

        // Refreshes controls from whatever service reference is held; onServiceConnected refreshes
        // again once binding completes.
        updatePlaybackUi();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The ad is loaded again when the base class signals a delayed load.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when returning from stopped, and only for expandable lists: EXPANDED triggers
        // a fresh expand, SAVED reloads with the 24-hour max age, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdManager.resume();
            // attempt to reload playlist
            PlaylistStatus status = Audioplayer_1608748785_71f7834e4f_PlaylistManager.readStatus(this);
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
    public void onPause() {
        super.onPause();
        // Stores the first fully visible row so restoreListPosition can scroll back after the list
        // is rebuilt.
        saveListPosition();
        wasRetained = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // save the playlist unless we have one saved
            if (!Audioplayer_1608748785_71f7834e4f_PlaylistManager.isSavingOrExpanding(this)) {
                // Runs for expandable lists only, and is skipped while the manager is already
                // saving or expanding, since the expand intent asks the manager to save when done.
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            // The sync task is cancelled before the cache service is unbound, so its loop stops
            // checking entries.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Also unbinds while the bind is still pending, since bindService has already been called
        // for that connection.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped so setTrackTitle and updatePlaybackUi find them again after the next start.
        titleView = null;
        seekBar = null;
        // Also clears startProgressWhenReady, so a pending spinner request does not survive the
        // stop.
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // The fetch task is cancelled before super so its results cannot open dialogs on a
        // destroyed screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        wasRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only while a fetch is outstanding; onCreate treats a non-null item as a pending
        // fetch.
        if (pendingTrackItem != null) outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
        outState.putString(LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is taken from the live view only while the dialog shows; otherwise no
        // offset is written and onCreate's read defaults to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        // The title text survives recreation and is shown again in onCreate before the service
        // binds.
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration is done in onCreate from the same Bundle, so nothing more happens here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts the manager's EXPAND action. audioService here is an Intent to the playlist manager
     * and shadows the field. A playlist built from the name is stored as the manager's loaded
     * playlist first. The manager receives the resource array ids, writes the JSON file after
     * expanding, and answers with PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent audioService = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608748785_71f7834e4f_PlaylistManager.class);
        // Built with a name, modes and id but no tracks added, and placed in the manager's loaded
        // slot before the intent starts.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.name = "Audioplayer_1608748785_71f7834e4f/playlist_6";
        pe.buildMode = Playlist.BuildMode.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.id = getClass().getName();
        Playlist playlist = pe.build();
        Audioplayer_1608748785_71f7834e4f_PlaylistManager.setLoadedPlaylist(playlist);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID",
                com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_files);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID",
                com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_titles);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_descriptions);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.ixlerel.dev17714.app1085604.R.array.Audioplayer_1608748785_71f7834e4f_track_types);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                "Audioplayer_1608748785_71f7834e4f_playlist.json");
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(audioService);
        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startRefreshSpinner();
    }

    /**
     * The first call creates the adapter for this playlist; later calls only swap the playlist in.
     * It then restores the scroll position and handles a pending autoplay.
     */
    private void updatePlaylistView() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this,
                        this, playlist, R.layout.audio_list_row_audioplayer_1608748785_71f7834e4f));
            } else {
                PlaylistAdapter pAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (pAdapter != null) {
                    pAdapter.setPlaylist(playlist);
                }
            }
            // restore the position of the list
            restoreListPosition();
            // Autoplay starts only when the service is stopped or paused on another playlist; for
            // example autoPlayTrack 3 with a stopped service plays track 3, while a service paused
            // on this playlist is left alone. The index is reset either way.
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean ok = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean autoPlay = audioService.isStopped()
                            || (audioService.isPaused() && !ok);
                    if (autoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    boolean ok1 = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean autoPlay = audioService.isStopped()
                            || (audioService.isPaused() && !ok1);
                    if (autoPlay) {
                        // play the item at the head of the playlist
                        playTrackAt(0);
                    }
                } else {
                    // Without any autoplay request the method returns before autoPlayPending is
                    // cleared.
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions such as RecyclerView.NO_POSITION are ignored.
        if (position < 0) return;
        playTrackAt(position);
        buildEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * Sets the playlist's current index first, even when no item is found at that index. The
     * service then gets the whole playlist with trackIndex reset, followed by a play action
     * carrying TRACK_INDEX. If the service is not bound yet, the same Intent is used to bind.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is looked up through the adapter, and recyclerView is used without a null
        // check.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem == null) return;
        // Without a bound service nothing is sent, yet the playlist's current index has already
        // moved.
        if (audioService != null) {
            // update the service playlist
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            // send intent to service
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", index);
            startService(intent);
            // The title view is found again on the next setTrackTitle.
            titleView = null;
            // When the service is not bound yet, the play intent also serves as the bind intent;
            // otherwise the controls are refreshed right away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else  {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Preference keys in the file from getPrefs; the values stored are enum constant names.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * When set, onServiceConnected and updatePlaylistView start the head of the playlist; onCreate
     * resets it to false.
     */
    private boolean autoPlayPending;

    private SharedPreferences getPrefs() {
        // A private preferences file for the shuffle and repeat modes, separate from
        // getPreferences, which holds the list position.
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Pushes the mode to the service and the playlist, updates the icon, stores it, and shows
     * repeatText when non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = (repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by name and parsed back with valueOf, so renaming a RepeatMode constant
                // makes loadRepeatModePref throw on the old value.
                editor.putString(REPEAT_MODE, repeatMode.name());
                // commit writes synchronously, so the value is on disk before the toast shows.
                editor.commit();
            }
        }
        if (repeatText != null && repeatText.length() > 0) {
            showToast(repeatText);
        }
    }

    /**
     * Shuffles this playlist, then the service's list only when hasSameOrder says the orders
     * differ, so a list shared with the service is not shuffled twice. Choosing SEQUENTIAL only
     * sets the mode; no reordering happens here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String shuffleText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = (shuffleMode);
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !serviceList.hasSameOrder(playlist))
                    serviceList.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Same persistence rule as repeat mode: the enum name is stored and parsed back
                // with valueOf.
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (shuffleText != null && shuffleText.length() > 0) {
            showToast(shuffleText);
        }
    }

    /**
     * The saved preference decides whenever preferences are available, with OFF when nothing was
     * saved; the playlist and service fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null){
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Mirrors getRepeatMode: the saved preference, SEQUENTIAL when nothing was saved, and the
     * fallbacks only without preferences.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null){
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException when the stored string is not a RepeatMode
            // constant name.
            return Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Same valueOf rule for ShuffleMode names.
            return Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    private int lastRotation = -1;
    /**
     * Reads the per-activity preferences written by saveListPosition; with nothing stored it
     * scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's state name and current index when a
     * playlist exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for example when no row is fully visible, is stored as 0 so the restore
            // scrolls to the top.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
        // add the share action to the options menu
        if (shareActionEnabled) {
            // With sharing enabled the share item always shows as an action with the share icon;
            // otherwise it is removed.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.ixlerel.dev17714.app1085604.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // remove the refresh action if not needed
        if (needRefreshAction) {
            // The refresh item is kept and remembered only when needed; a spinner requested before
            // the menu existed starts now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startRefreshSpinner();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The inflater is passed on to the base class's own options-menu hook.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // update shuffle mode
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        // Checks the shuffle radio item matching the stored mode every time the menu is shown; any
        // mode other than SEQUENTIAL checks the "on" item.
        SubMenu subMenu = item != null ? item.getSubMenu() : null;
        if (subMenu != null) {
            // initialize the shuffle mode from shared preferences
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            int itemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            MenuItem shuffleItem = subMenu.findItem(itemId);
            if (shuffleItem != null) {
                shuffleItem.setChecked(true);
            }
        }
        // update repeat mode action
        item = menu.findItem(R.id.repeat_mode);
        // ONE_TRACK checks single and ALL_TRACKS checks all; any other mode leaves the off item
        // checked.
        subMenu = item != null ? item.getSubMenu() : null;
        if (subMenu != null) {
            // initialize the repeat mode from shared preferences
            Playlist.RepeatMode repeatMode = getRepeatMode();
            int itemId = R.id.repeat_mode_off;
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
            MenuItem repeatItem = subMenu.findItem(itemId);
            if (repeatItem != null) {
                repeatItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle items do not set consumed, so super also receives them; the repeat items need a
        // playlist to count as consumed.
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // refresh the playlist
                saveListPosition();
                // The scroll position is saved first because the expanded list arrives later and
                // restoreListPosition runs when it is shown.
                expandPlaylist();
                buildEventKey();
                getActivityTitleForAnalytics();
                consumed = true;
            } break;
            case R.id.goto_current_track:
                // This item shows the "no current track" toast in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
                    startService(stopIntent);
                }
                consumed = true;
            } break;
            case R.id.share: {
                String tellFriend = "";
                // Prefers the service's now-playing text followed by a space and the web uri;
                // otherwise builds text from the playlist's current item; an empty result falls
                // back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        tellFriend = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasWebUri()) {
                        if (tellFriend.length() > 0) tellFriend += " ";
                        tellFriend += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    tellFriend = buildListeningToText(playlist.getCurrentItem());
                }
                if (tellFriend.length() == 0) {
                    tellFriend = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, tellFriend);
                startActivity(shareIntent);
                consumed = true;
            } break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // Without a playlist a repeat choice is not consumed and falls through to super.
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
            default:
                break;
        }
        return consumed || super.onOptionsItemSelected(item);
    }
    /**
     * True whenever the service holds the same playlist, including while it is stopped; playback
     * state is not checked here.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * All enabled here; they gate the context menu groups and the share action in the options
     * menu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * The item id is the playlist position and the group id is the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share); onContextItemSelected reads both back. Invalid positions
     * add nothing.
     */
    @Override public final void createContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) return;
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry needs telephony as reported by hasTelephony.
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent contextIntent = null;
        int itemId = item.getItemId();
        // The item id carries the playlist position; NO_POSITION goes to super untouched.
        if (itemId == RecyclerView.NO_POSITION) {
            // bad position!
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // When the app may write system settings it moves on to the storage step; otherwise
            // the settings screen comes first and onActivityResult resumes with the stored code
            // and position.
            case 1: // ringtone
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(1, itemId);
                    } else {
                        handleWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2: // notification sound
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(2, itemId);
                    } else {
                        handleWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3: // alarm sound
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(3, itemId);
                    } else {
                        handleWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                // The share text for the chosen item comes from buildListeningToText, with the app
                // name used when it is empty.
                if (shareMenuEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String tellFriend = buildListeningToText(audioItem);
                            if (tellFriend.length() == 0) {
                                tellFriend = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                            }
                            contextIntent = new Intent(android.content.Intent.ACTION_SEND);
                            contextIntent.setType("text/plain");
                            contextIntent.putExtra(Intent.EXTRA_TEXT, tellFriend);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (contextIntent != null) startActivity(contextIntent);
                }
                break;
            case 6: // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Setting the pending item before showDialog matters: preparing the
                        // progress dialog reads it to start the fetch.
                        pendingTrackItem = audioItem;
                        showDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                    }
                }
                break;
            // Builds a PLAY intent for the service with the track index, playlist id, manager
            // prefix, title and a PendingIntent that reloads the saved playlist JSON, wraps it in
            // a PendingIntent, and asks the cache service to download the item with it. Two fresh
            // request codes from IdGenerator keep these PendingIntents from matching earlier ones
            // for the same component.
            case 11:
                if (playlist != null) {
                    // download & play intent
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (!audioItem.type.isLiveStream()) {
                            int reqId = IdGenerator.next();
                            Playlist list = playlist;
                            String title = audioItem.title;
                            Intent audioService = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);
                            audioService.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", itemId);
                            audioService.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                            if (list != null) {
                                audioService.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", list.id);
                            }
                            audioService.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608748785_71f7834e4f_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                audioService.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                            }
                            Intent audioIntent = Audioplayer_1608748785_71f7834e4f_PlaylistManager.createLoadIntent(this, "Audioplayer_1608748785_71f7834e4f_playlist.json");
                            PendingIntent load = PendingIntent.getService(this, IdGenerator.next(), audioIntent, 0);
                            audioService.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", load);
                            PendingIntent pendingPlayback = PendingIntent.getService(
                                    this, reqId, audioService, 0);
                            if (pendingPlayback != null) {
                                // add the item to the cache service queue
                                if (audioCacheService != null) {
                                    // When the cache service is not bound, the same request goes
                                    // out as a DOWNLOAD intent with AUTOPLAY true.
                                    audioCacheService.startDownload(audioItem.uri, false, true, pendingPlayback);
                                } else {
                                    // add the item to the cache service queue
                                    Intent cacheService = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheService.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                    cacheService.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                    cacheService.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", pendingPlayback);
                                    startService(cacheService);
                                }
                                buildEventKey();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 12:
                // Queues a download without autoplay, only for downloadable items that are not
                // live streams, by call or by DOWNLOAD intent.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (!audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.uri);
                            } else {
                                // add the item to the cache service queue
                                Intent cacheService = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheService.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                cacheService.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                                startService(cacheService);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling a download needs the bound cache service; otherwise nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14: {
                // Starts the chosen track exactly like a list tap.
                playTrackAt(itemId);
                buildEventKey();
                getActivityTitleForAnalytics();
            } break;
            case 15: {
                playTrackAt(itemId);
                buildEventKey();
                getActivityTitleForAnalytics();
            } break;
            case 16:
                // Pauses only when the service is on this playlist and the item is the playlist's
                // current index.
                if (audioService != null && playlist != null) {
                    boolean forThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSelectedTrack = forThisPlaylist && playlist.isCurrentIndex(itemId);
                    if (forThisPlaylist && isSelectedTrack) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        Intent switchIntent = new Intent(
                                audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(switchIntent);
                    }
                }
                break;
            case 17:
                // Stops under the same two conditions as the pause group.
                if (audioService != null && playlist != null) {
                    boolean forThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSelectedTrack = forThisPlaylist && playlist.isCurrentIndex(itemId);
                    if (forThisPlaylist && isSelectedTrack) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                // The current track seeks to 0; for any track the cache progress for its uri is
                // set to 0 when the cache service is bound, and the list is redrawn when anything
                // changed.
                if (audioService != null && playlist != null) {
                    boolean forThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSelectedTrack = forThisPlaylist && playlist.isCurrentIndex(itemId);
                    boolean needRefresh = false;
                    if (forThisPlaylist && isSelectedTrack) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                        }
                        needRefresh = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                            needRefresh = true;
                        }
                    }
                    if (needRefresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                // Deletes the cached copy by call when bound, otherwise through a DELETE intent to
                // the cache service.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent contextCacheService = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            contextCacheService.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                            startService(contextCacheService);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, even when its guards skipped the action.
        return true;
    }

    /**
     * Stores the code and position first, because the permission result and dialog callbacks read
     * them later. With the permission already granted it acts at once on the stored code and
     * clears both.
     */
    private void handleStoragePermission(int requestCode, int playlistPosition) {
        String permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        this.permissionRequestCode = requestCode;
        this.permissionItemId = playlistPosition;
        if (ContextCompat.checkSelfPermission(Audioplayer_1608748785_71f7834e4f.this, permissionToRequest) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionToRequest)) {
                // explain before requesting the permission again
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    // OK requests the permission with the stored code; Cancel or any other button
                    // clears the pending state.
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1608748785_71f7834e4f.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                permissionItemId = -1;
                                break;
                            default:
                                permissionRequestCode = -1;
                                permissionItemId = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without a button also clears the pending action.
                        permissionRequestCode = -1;
                        permissionItemId = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Audioplayer_1608748785_71f7834e4f.this, new String[]{permissionToRequest}, requestCode);
            }
        } else {
            switch (permissionRequestCode) {
                case 1:
                    setAudioAsSound(playlistPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAudioAsSound(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAudioAsSound(playlistPosition, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            permissionRequestCode = -1;
            permissionItemId = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by whichButton; the cancel listener
     * covers back presses and outside taps.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(Audioplayer_1608748785_71f7834e4f.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Request codes 1 to 3 are the storage permission requests. Empty results from an interrupted
     * request do nothing, and the pending state is cleared for every code, including those passed
     * to super.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsSound(permissionItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsSound(permissionItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsSound(permissionItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionItemId = -1;
    }

    /**
     * OK opens the system screen for this package's write-settings permission with request code
     * 50; onActivityResult picks up the outcome.
     */
    private void handleWriteSettingsPermission(int requestCode, final int playlistPosition) {
        this.permissionRequestCode = requestCode;
        this.permissionItemId = playlistPosition;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri is fixed to the package name, which must match the
                        // installed application id.
                        intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestCode = -1;
                        permissionItemId = -1;
                        break;
                    default:
                        permissionRequestCode = -1;
                        permissionItemId = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionItemId = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 (API 23) there is no runtime check for this, so true is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    void onTrackInfoLoaded(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        // reset
        trackInfoTask = null;
        // Fetch state is cleared at once, while dialog work is posted to the handler created on
        // the activity's thread.
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override public void run() {
                    removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                    // Compared by identity with TrackMetadata.empty(), so only that exact object
                    // counts as no metadata.
                    if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
                        String lineBreak = System.getProperty("line.separator");
                        if (trackMetadata.getSongTitle().length() > 0) {
                            // A non-empty song title goes under the item title after a blank line,
                            // for example "Morning Show", an empty line, then "Track X".
                            trackInfoTitle = audioItem.title + lineBreak + lineBreak + trackMetadata.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Five lines joined by the line separator: online or offline from a
                        // non-zero status, current and unique listeners, peak, maximum and
                        // bitrate.
                        trackInfoShoutcast = getString(trackMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineBreak
                                + getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners) + lineBreak
                                + getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners) + lineBreak
                                + getString(R.string.metadata_max_listeners, trackMetadata.maxListeners) + lineBreak
                                + getString(R.string.metadata_bitrate, trackMetadata.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // for every item loaded here.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog reuses the managed dialog, and onPrepareDialog refills it from
                    // the fields set above.
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewTrackHtml(audioItem.uri);
                }
            });
        }
    }

    private boolean isNewTrackHtml(String url) {
        // A null uri counts as not new, so such an item gets empty info at once; with lastBadHtml
        // still null, any non-null uri is new.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are created once per id and cached until removeDialog; the progress dialog
     * is removed after each fetch, so each request gets a new one.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo, so a closed dialog does not return
                // after recreation.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case GET_TRACK_INFO_PROGRESS_DIALOG_ID:
                ProgressDialog p_dialog = new ProgressDialog(this);
                dialog = p_dialog;
                p_dialog.setMessage(getString(R.string.getting_track_info));
                p_dialog.setIndeterminate(true);
                // Acts only while a fetch task runs: it cancels the task, drops the pending item
                // and removes the dialog.
                p_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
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
     * For the info dialog, each section shows its heading, divider and text when its field is
     * non-empty and hides all three otherwise. For the progress dialog, this is where the fetch
     * starts, so every showDialog of that id begins a new fetch.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog's views are laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_PROGRESS_DIALOG_ID) {
            // Live streams fetch station metadata; other items read tags from an asset or a file.
            // Without a pending item the progress dialog is removed with an error toast.
            if (pendingTrackItem != null) {
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem.type.isLiveStream()) {
                    // A uri that failed before is not fetched again; the dialog shows the item's
                    // own title and description.
                    if (!isNewTrackHtml(audioItem.uri)) {
                        // View track info immediately to avoid multiple slow HTML7 parses
                        onTrackInfoLoaded(audioItem, TrackMetadata.empty());
                    } else {
                        pendingTrackItem = audioItem;
                        MetadataFetchTask.TrackLookupListener listener = new MetadataFetchTask.TrackLookupListener() {
                            @Override public void onResult(final TrackMetadata trackMetadata) {
                                onTrackInfoLoaded(audioItem, trackMetadata);
                            }
                            @Override public void onError(final String url, final int code) {
                                // remember the failed page so it is not fetched again
                                lastBadHtml = audioItem.uri;
                                onTrackInfoLoaded(audioItem, TrackMetadata.empty());
                            }
                        };
                        MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
                        trackInfoTask = metadataTask;
                        // Results arrive through the listener, which ends in onTrackInfoLoaded in
                        // both the success and error cases.
                        metadataTask.execute(audioItem.uri);
                    }
                } else {
                    pendingTrackItem = audioItem;
                    TrackInfoCallback listener = new TrackInfoCallback() {
                        @Override public void onTrackInfo(final TrackInfo trackInfo) {
                            // A file's tags are shown by the screen's tag callback; null means they could not be read.
                            if (trackInfo != null) {
                                // Tag results are handed to ItemTrackInfoCallback for this screen
                                // and item; only a null result takes the error path below.
                                new ItemTrackInfoCallback(Audioplayer_1608748785_71f7834e4f.this, audioItem).onTrackInfo(trackInfo);
                                return;
                            }
                            // reset
                            trackInfoTask = null;
                            // The reset mirrors onTrackInfoLoaded, and the dialog removal and
                            // toast are posted to the UI thread.
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                                        showToast(getString(R.string.error_could_not_get_selected_item));
                                    }
                                });
                            }
                        }
                    };
                    // Asset paths are prefixed with the playlist folder when one is set, for
                    // example folder "audio" and uri "a.mp3" give "audio/a.mp3".
                    if (audioItem.isAsset()) {
                        AssetFetchTask assetTask = new AssetFetchTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String filename = audioItem.uri;
                            String subPath = (playlist != null) ? playlist.folder : null;
                            if (subPath != null && !"".equals(subPath)) {
                                filename = subPath + "/" + filename;
                            }
                            // openFd throws IOException for a missing asset and also for one
                            // stored compressed, and both end in the error toast below.
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // reset
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                                        showToast(getString(R.string.error_could_not_get_selected_item));
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset items pass their uri to FileMetadataTask.
                        FileMetadataTask fileTask = new FileMetadataTask(listener);
                        trackInfoTask = fileTask;
                        fileTask.execute(audioItem.uri);
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                            showToast(getString(R.string.error_could_not_get_selected_item));
                        }
                    });
                }
            }
        }
    }

    /**
     * Request code 50 is the write-settings screen: with the permission now given and an action
     * pending it continues to the storage step, otherwise the pending action is dropped. super is
     * called in every case.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50 /*WRITE_SETTINGS*/) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionItemId != -1)
                    handleStoragePermission(permissionRequestCode, permissionItemId);
            } else {
                permissionRequestCode = -1;
                permissionItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private boolean hasTelephony() {
        // Starts as true, so a missing TelephonyManager counts as available; only PHONE_TYPE_NONE
        // makes it false.
        boolean available = true;
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephony != null) {
            if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                available = false;
        }
        return available;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream,
     * then telephony for the ringtone type only. Each failure shows its own toast; on success
     * SetRingtoneService receives the item, the playlist folder and the ringtone type.
     */
    private void setAudioAsSound(int contextIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(contextIndex))
                    audioItem = playlist.getItem(contextIndex);
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // start the intent service to set the ringtone
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item travels as an intent extra, and the folder is sent so the
                        // service can locate asset tracks the way the info fetch does.
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, and the callers here pass only those three.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return soundTypeName;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media is treated as unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Builds "title (album, artist, year)" with only the parts present, then a space and the uri
     * for web items, and formats it into the listening_to string. For example title "Song", album
     * "A", no artist, year "1999" gives "Song (A, 1999)"; without a title the uri alone is used.
     */
    private String buildListeningToText(AudioItem audioItem) {
        String tellFriend = "";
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
                    } else {
                        if (hasArtist) {
                            title += artist;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }
                if (audioItem.hasWebUri()) {
                    if (title.length() > 0) title += " ";
                    title += audioItem.uri;
                }
                tellFriend = title;
            } else {
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    tellFriend = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, tellFriend);
    }

    @Override public void onClick(View view) {
        if (view == null) return;
        int viewId = view.getId();
        // Play hands the playlist to the service each time and sends the playlist's current index,
        // or 0 without a playlist.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                Intent playerIntent = new Intent(audioService.getPlayAction(),
                        null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", trackIndex);
                playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                startService(playerIntent);
                buildEventKey();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                // Pause and stop forward the service's own action strings; nothing happens while
                // the service is unbound.
                Intent switchIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
                startService(switchIntent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (viewId == R.id.prev) {
            // When the service is on this list, it moves the track; otherwise only this playlist's
            // current index moves and the list is redrawn, and without a playlist an error toast
            // is shown.
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
                startService(prevIntent);
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, Audioplayer_1608748785_71f7834e4f.this, audioService.getClass());
                startService(nextIntent);
                return;
            }
            if (playlist != null) {
                // MANUAL is passed as the reason for advancing the local index.
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows the matching toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each
            // step.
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

    private void startRefreshSpinner() {
        // Expands the refresh action view when the menu item exists; otherwise the request is
        // saved for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshSpinner() {
        // if the action is in place and has an animation, stop it
        if (refreshMenuItem != null) {
            // startProgressWhenReady is cleared as well, so a deferred start is dropped along with
            // the running one.
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * serviceBound is true only after onServiceConnected; serviceBinding covers the gap between
     * bindService and connection and keeps onStart from binding twice.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean titleBlinkVisible = false;
    /**
     * Finds the seek bar again on each call. When the service is not on this playlist every
     * control resets to the "no track" state; otherwise duration, position, times, title and
     * buttons are read from the service.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // The seek bar's max is the service's duration, so progress values and seekTo
                // share those units.
                seekBar.setMax(audioService.getDuration());
                // The title is taken from the service only when no title view is cached, no text
                // is held, or the "no track" string shows, so an error or cleared title is not
                // overwritten here.
                if (titleView == null || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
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
                    // Starts the progressUpdater chain, which reposts itself every 1000 ms while
                    // the service keeps playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener replaces the previous one on each call.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        // only seek when this playlist is the one playing
                        if (isPlayingThisPlaylist()) {
                            // Only user drags act, and seeking needs the service on this playlist;
                            // the time label follows the drag either way.
                            audioService.seekTo(progress);
                        }
                        // set the current time regardless of playing state
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to load the saved JSON with a maximum age; the answer comes back as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent audioService = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.action.LOAD", null, this, Audioplayer_1608748785_71f7834e4f_PlaylistManager.class);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748785_71f7834e4f_playlist.json");
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(audioService);
    }

    /**
     * The playlist goes into the manager's static loaded slot before the SAVE intent starts, so
     * the manager writes this exact list.
     */
    private void savePlaylist() {
        Intent audioService = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.action.SAVE", null, this, Audioplayer_1608748785_71f7834e4f_PlaylistManager.class);
        audioService.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748785_71f7834e4f_playlist.json");
        Audioplayer_1608748785_71f7834e4f_PlaylistManager.setLoadedPlaylist(playlist);
        startService(audioService);
    }

    // hands the new playlist to the service, keeping the track the service is on
    private void syncServicePlaylist(Playlist newPlaylist) {
        // A service without a list receives the new one directly; its track index and state are
        // only carried over when it already holds a list.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // In the receivers `playlist` already refers to newPlaylist, so this compares the
                // service's list with the new one. A different list that is not the same playlist
                // makes the method return without handing anything over.
                if (!currentPlaylist.equals(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int bestIndex = currentPlaylist.getCurrentIndex();
                    // The service list's current index is kept when its item is still the
                    // service's current track; otherwise the track is found in the new list by
                    // item, then by uri. For example index 2 holding the playing track stays 2; a
                    // track missing from the new list gives -1, which leaves the new list's index
                    // unchanged.
                    if (bestIndex == -1 || !AudioItem.areSameTrack(currentPlaylist.getItem(bestIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // match by id
                            bestIndex = newPlaylist.indexOf(currentItem);
                            if (bestIndex == -1) {
                                // match by path
                                bestIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            bestIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(bestIndex)) newPlaylist.setCurrentIndex(bestIndex);
                }
                // The new list takes the service's playback state, so rows show the right state
                // after the swap.
                newPlaylist.state = (audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Needs the bound cache service and a non-empty file name, then checks that the file exists at
     * the service's path for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Exactly one of the two buttons shows: pause only while playing on this playlist, play in all
     * other cases.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying && isPlayingThisPlaylist()) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying && isPlayingThisPlaylist()) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the primary color; every other mode
     * restores the shuffle drawable with the secondary color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one drawable; ALL_TRACKS uses the plain repeat drawable in the
     * primary color; OFF and any other mode use it in the secondary color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String message) {
        // Empty or null messages are ignored; otherwise the single Toast is given the new text and
        // shown again.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private void setTotalTimeText(String time) {
        // The view is found once and cached; when the layout lacks it, the text is dropped.
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    private void setCurrentTimeText(String time) {
        // Cached the same way; the blinker and stopTitleBlink use this same field.
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private void setTrackTitle(String trackName) {
        // statusText is updated even when no title view exists, so saved state and the "no track"
        // comparisons still see the text.
        statusText = trackName;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setText(trackName);
        }
    }

    private void startTitleBlink() {
        // Starts the blinker that toggles the current time label.
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    private void stopTitleBlink() {
        if (titleBlinker != null) {
            // stop blinking
            if (currentTimeView != null) {
                // The blinker stops only once the time view has been found, and the label is
                // forced visible so it never stays hidden mid-blink.
                titleBlinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created with the activity on its thread; fetch callbacks post dialog work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Updates progress and time once per second while playing and stops rescheduling once the
     * service no longer plays; a Playing broadcast restarts it through updatePlaybackUi. A
     * position of -1 is passed to setProgress, which clamps it to the bar's minimum, and the time
     * shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override public void run() {
            if (audioService == null || seekBar == null) return;
            int position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, 1000);
            }
        }
    };
}
