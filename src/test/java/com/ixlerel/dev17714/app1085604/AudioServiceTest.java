/*
 * Drives AudioService under Robolectric by calling onStartCommand directly and idling or advancing
 * the main looper. ShadowMediaPlayer reports every source as one second long, so a track ends
 * after exactly that much clock time. setUp gives the service a three-track playlist: two asset
 * clips, then one URL. A local receiver puts STATE_CHANGED and ERROR broadcasts into the states
 * and errors lists, split by whether a STATE extra is present. Tests check the getters, the
 * foreground notification, the order of states and where the playlist index ends.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AudioService's actions, its broadcasts and the rules it plays a playlist by. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * The screen class the playlist is built for; the foreground notification is expected to
     * reopen it.
     */
    private static final String SCREEN = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609";
    private static final String EXTRA = "com.ixlerel.dev17714.app1085604.extra.";
    private static final String REMOTE = "http://localhost:8086/track.wav";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> states = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every track lasts one second, as a device's player would report it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
        filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(EXTRA + "STATE");
                // A broadcast with no STATE extra counts as an error and contributes its
                // ERROR_MESSAGE.
                if (state != null) states.add(state);
                else errors.add(intent.getStringExtra(EXTRA + "ERROR_MESSAGE"));
            }
        }, filter);
        service = Robolectric.buildService(AudioService.class).create().get();
        // Track types "asset", "asset" and "url" make only REMOTE, the third track, a streamed
        // one.
        playlist = new Playlist.PlaylistExpander(SCREEN, "Audioplayer_1608749277_cb2eec4609/playlist_9")
                .expand(new String[]{"clip_1.wav", "clip_2.wav", REMOTE}, new String[]{"One", "Two", "Three"},
                        new String[0], new String[]{"asset", "asset", "url"}).build();
        service.setPlaylist(playlist);
    }

    /**
     * A negative index sends no TRACK_INDEX extra, as for pause, stop, next and previous.
     */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, context, AudioService.class);
        if (trackIndex >= 0) intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
        service.onStartCommand(intent, 0, 1);
        // Runs the posted work, so state broadcasts have arrived before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playFor(long millis) {
        // Moves the looper clock forward, so 1000 ms lets one track reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playPauseResumeAndStop() {
        send("com.ixlerel.dev17714.app1085604.audio.action.PLAY", 1);

        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Two", service.getCurrentItem().title);
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        // The notification's content intent must open SCREEN.
        PendingIntent reopen = shadowOf(service).getLastForegroundNotification().contentIntent;
        assertEquals(SCREEN, shadowOf(reopen).getSavedIntent().getComponent().getClassName());

        playFor(300);
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        // Play on the paused track resumes rather than restarting: after 300 ms of playback the
        // position is still at least 300.
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 300);

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        assertFalse(service.hasTrack());
        assertNull(service.getCurrentItem());
        // With no track loaded, duration is -1.
        assertEquals(-1, service.getDuration());
        assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", states.toString());
    }

    @Test
    public void nextAndCompletionFollowThePlaylist() {
        send(service.getPlayAction(), 0);
        // Next from track 0 gives "Two", an asset, so nothing is streamed.
        send(service.getNextAction(), -1);
        assertEquals("Two", service.getCurrentItem().title);
        assertFalse(service.isStreaming());

        // One second finishes "Two" and moves on to "Three", the url track, which streams.
        playFor(1000);
        assertEquals("Three", service.getCurrentItem().title);
        assertTrue(service.isStreaming());
        send(service.getPreviousAction(), -1);
        assertEquals("Two", service.getCurrentItem().title);

        // With ONE_TRACK, the finished "Two" starts again instead of moving on.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        playFor(1000);
        assertEquals("Two", service.getCurrentItem().title);
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With OFF, 2000 ms finishes "Two" and then "Three", the last track. Playback stops with
        // the index left at 2.
        playFor(2000);
        assertTrue(service.isStopped());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsWithAnError() {
        // Preparing REMOTE now throws, so playing track 2 fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("unreachable"));

        send(service.getPlayAction(), 2);

        assertTrue(service.isStopped());
        // The error message names the track's title.
        assertEquals("[Unable to play Three]", errors.toString());
    }

    @Test
    public void playForAnotherPlaylistLoadsItFromItsManagerFirst() throws IOException {
        String file = "Audioplayer_1608749277_cb2eec4609_playlist.json";
        // A second playlist, built for a different screen name and saved to a file, that the
        // service does not hold yet.
        Playlist saved = new Playlist.PlaylistExpander(SCREEN + "2", "Audioplayer_1608749277_cb2eec4609/playlist_9")
                .expand(new String[]{"clip_1.wav", "clip_2.wav"}, new String[]{"A", "B"}, new String[0],
                        new String[]{"asset", "asset"}).build();
        new Playlist.PlaylistLoader(saved).save(context, file);
        Intent load = Audioplayer_1608749277_cb2eec4609_PlaylistManager.createLoadIntent(context, file);
        // The play intent carries the index, the other playlist's id, a title to show at once, and
        // a PendingIntent that loads the saved playlist.
        Intent play = new Intent(service.getPlayAction(), null, context, AudioService.class)
                .putExtra(EXTRA + "TRACK_INDEX", 1).putExtra(EXTRA + "PLAYLIST_ID", saved.id)
                .putExtra(EXTRA + "TITLE", "Downloaded track")
                .putExtra(EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 0, load, 0));

        service.onStartCommand(play, 0, 1);
        // Until the playlist is loaded the service shows the given title but stays stopped.
        assertEquals("Downloaded track", service.getNowPlayingText());
        assertTrue(service.isStopped());

        // The service fired the load PendingIntent, which Robolectric records as a started
        // service.
        Intent sent = shadowOf(context).getNextStartedService();
        assertEquals(load.getAction(), sent.getAction());
        // Runs the playlist manager on that intent, then idle delivers its result to the service.
        Robolectric.buildIntentService(Audioplayer_1608749277_cb2eec4609_PlaylistManager.class, sent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // Once loaded, the service has switched to the saved playlist and plays its track 1, "B".
        assertTrue(service.getPlaylist().isSamePlaylist(saved));
        assertTrue(service.isPlaying());
        assertEquals("B", service.getCurrentItem().title);
    }
}
