package com.ixlerel.dev17714.app1085604;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of one Playlist with MediaPlayer. The screens bind to it to hand over their
 * playlist and read its state, start it with the play / pause / stop / next / previous actions, and
 * follow it through local broadcasts. While a track plays it runs in the foreground with a
 * notification that reopens the screen that owns the playlist.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState {Preparing, Playing, Paused, Stopped}

    private static final String ACTION_PLAY = "com.ixlerel.dev17714.app1085604.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev17714.app1085604.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev17714.app1085604.audio.action.STOP";
    private static final String ACTION_NEXT = "com.ixlerel.dev17714.app1085604.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev17714.app1085604.audio.action.PREVIOUS";

    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID";
    private static final String EXTRA_TITLE = "com.ixlerel.dev17714.app1085604.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT";

    private static final String CHANNEL_ID = "audio_playback";

    /**
     * The running service, for the PlaylistManagers' static calls from their worker threads.
     */
    private static AudioService instance;

    /**
     * The screens reset this to 0 with every playlist they hand over.
     */
    public int trackIndex;

    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";
    private boolean autoResume;
    /**
     * A play request for a playlist that the service does not hold waits here until that
     * playlist's manager has loaded it.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                requestPlaylist(playlistId, index, intent);
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) play(playlist.getCurrentIndex());
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) play(playlist.getCurrentIndex());
        }
        return START_NOT_STICKY;
    }

    /**
     * Called by a PlaylistManager when it has loaded a playlist: a play request that waits for
     * this playlist now plays.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                if (service != null && playlist != null && playlist.id.equals(service.pendingPlaylistId)) {
                    service.playlist = playlist;
                    service.play(service.pendingTrackIndex);
                }
            }
        });
    }

    /**
     * Called by a PlaylistManager with a playlist as it was before expansion. The service goes on
     * with its track: the screen that asked for the expansion hands the expanded copy over.
     */
    public static void onPlaylistExpanded(Playlist playlist) {
    }

    /**
     * Sends the playlist's load intent and plays the track once the playlist arrives in
     * onPlaylistLoaded. Meanwhile the request's title shows as the now-playing text.
     */
    private void requestPlaylist(String playlistId, int index, Intent intent) {
        pendingPlaylistId = playlistId;
        pendingTrackIndex = index;
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) setNowPlayingText(title);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        try {
            if (loadIntent != null) loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            pendingPlaylistId = null;
        }
    }

    /**
     * Plays the track at index, or the current one for -1. The paused track resumes where it
     * stopped; any other track starts from the beginning.
     */
    private void play(int index) {
        pendingPlaylistId = null;
        if (playlist == null) return;
        if (index < 0) index = Math.max(playlist.getCurrentIndex(), 0);
        AudioItem item = playlist.getItem(index);
        if (item == null) return;
        playlist.setCurrentIndex(index);
        if (state == PlaybackState.Paused && item.isSameTrack(currentItem)) {
            start();
            return;
        }
        release();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        setNowPlayingText(item.title);
        try {
            if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            setState(PlaybackState.Preparing);
            broadcast(new Intent("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED"));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
            stopForeground(false);
        }
    }

    private void stop() {
        release();
        pendingPlaylistId = null;
        setState(PlaybackState.Stopped);
        stopForeground(true);
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentItem = null;
    }

    private void fail() {
        String title = currentItem != null ? currentItem.title : "";
        stop();
        broadcast(new Intent("com.ixlerel.dev17714.app1085604.broadcast.ERROR")
                .putExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE", getString(R.string.audio_playback_error, title)));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        start();
    }

    private void start() {
        player.start();
        setState(PlaybackState.Playing);
        startForeground(R.id.audio_playback_notification, buildNotification());
    }

    /**
     * The playlist picks the next track by its repeat and shuffle modes; at the end of a playlist
     * that does not repeat, playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    private Notification buildNotification() {
        Intent screen = new Intent().setClassName(this, playlist.id).putExtra("fromNotification", true);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentIntent(PendingIntent.getActivity(this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }

    private void setState(PlaybackState state) {
        this.state = state;
        broadcast(new Intent("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED")
                .putExtra("com.ixlerel.dev17714.app1085604.extra.STATE", state.name())
                .putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0));
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        broadcast(new Intent("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT", text));
    }

    private void broadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Takes the playlist that the next actions play; what plays now goes on.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True while a prepared track is playing or paused.
     */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /**
     * True when the track comes from the network rather than from the app's assets.
     */
    public boolean isStreaming() {
        return currentItem != null && currentItem.hasWebUri();
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * In milliseconds; -1 with no track and for a live stream.
     */
    public int getDuration() {
        return hasTrack() && !currentItem.type.isLiveStream() ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            broadcast(new Intent("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED")
                    .putExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", position));
        }
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) playlist.repeatMode = repeatMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
