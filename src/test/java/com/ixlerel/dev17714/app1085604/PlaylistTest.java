/*
 * Tests the Playlist model directly, with no screen or service around it. The tests cover building
 * from resource arrays and a feed served by ContentServer, failure and cancellation of that build,
 * saving and loading through PlaylistLoader, and next, previous and shuffle navigation. Two
 * latches tie a stalling local HTTP server to the test thread: requested opens once the feed
 * request arrives, and release lets the handler answer. stopServer counts release down before
 * stopping the server, so a handler still parked in await can return.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The playlist model that the screens and PlaylistManagers rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void stopServer() {
        // Releasing first lets a parked handler return at once instead of blocking stop until its
        // 10 s timeout.
        release.countDown();
        if (server != null) server.stop(0);
    }

    private String stall() throws IOException {
        // Port 0 lets the system pick a free port, read back below for the URL; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            requested.countDown();
            try {
                // Holds the request open until the test counts release down or 10 s pass, so
                // cancel can land mid-fetch.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends no body; the handler always answers 404, whenever it gets to
            // answer.
            exchange.sendResponseHeaders(404, -1);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    private static Playlist.PlaylistExpander tracks(String... uris) {
        String[] types = new String[uris.length];
        // The type is chosen per URI: one starting with "http" becomes podcast, any other becomes
        // asset; e.g. ("a.wav", an http URI) gives asset, podcast.
        for (int i = 0; i < uris.length; i++) types[i] = uris[i].startsWith("http") ? "podcast" : "asset";
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Owner", "Owner/playlist_0");
        // URIs double as titles, and descriptions are an empty array, shorter than the other
        // three.
        return expander.expand(uris, uris, new String[0], types);
    }

    @Test
    public void feedOfTheContentStandInExpandsIntoItsEpisodes() throws IOException {
        server = ContentServer.start();
        // The same four arrays the screen uses; the feed's episodes become items 4 and 5, with
        // Episode 2 ahead of Episode 1.
        Playlist playlist = new Playlist.PlaylistExpander("Owner", "Owner/playlist_0").addTracks(context,
                R.array.Audioplayer_1608749277_cb2eec4609_track_files, R.array.Audioplayer_1608749277_cb2eec4609_track_titles,
                R.array.Audioplayer_1608749277_cb2eec4609_track_descriptions, R.array.Audioplayer_1608749277_cb2eec4609_track_types).build();

        assertEquals(6, playlist.size());
        assertEquals("Owner/playlist_0", playlist.folder);
        // Items 0, 2 and 3 cover three track kinds: an asset, a downloadable track and a live
        // stream.
        assertTrue(playlist.getItem(0).isAsset());
        assertTrue(playlist.getItem(2).isDownloadable());
        assertTrue(playlist.getItem(3).type.isLiveStream());
        AudioItem episode = playlist.getItem(4);
        assertEquals("Episode 2", episode.title);
        assertEquals("http://localhost:8086/episode_2.wav", episode.uri);
        assertTrue(episode.isDownloadable());
        assertEquals("Content Stand-in", episode.artist);
        assertEquals("Stand-in Podcast", episode.album);
        assertEquals("2024", episode.year);
        assertEquals("Episode 1", playlist.getItem(5).title);
        assertEquals("The first tone", playlist.getItem(5).description);
        // The playlist title ends up equal to the episodes' album.
        assertEquals("Stand-in Podcast", playlist.title);
    }

    @Test
    public void feedThatFailsGivesNoPlaylist() throws IOException {
        server = ContentServer.start();
        // The second URI is a podcast whose feed the server does not serve, so the feed fetch
        // fails.
        Playlist.PlaylistExpander expander = tracks("clip_1.wav", "http://localhost:8086/missing.xml");

        assertNull(expander.build());
        // isCancelled stays false, so a failed feed stays distinguishable from a cancelled one.
        assertFalse(expander.isCancelled());
    }

    @Test
    public void cancelWhileFetchingGivesNoPlaylist() throws Exception {
        final String url = stall();
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Owner", "Owner/playlist_0");
        // A new expander is pending before expand has been called.
        assertTrue(expander.isPending());
        // expand runs on its own thread because it blocks inside the stalled fetch; the test
        // thread meanwhile waits on requested.
        Thread worker = new Thread(() -> expander.expand(new String[]{url}, new String[]{""}, new String[]{""}, new String[]{"podcast"}));
        worker.start();
        // Once requested opens, the fetch is in flight, so isRunning and the cancel below happen
        // mid-request.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertTrue(expander.isRunning());

        // cancel precedes release, so the 404 arrives after cancellation and the expander must end
        // cancelled rather than failed; join waits at most 10 s.
        expander.cancel();
        release.countDown();
        worker.join(10000);

        assertTrue(expander.isCancelled());
        assertFalse(expander.isRunning());
        assertNull(expander.build());
    }

    @Test
    public void savedPlaylistLoadsBackWithItsSaveTime() throws IOException {
        Playlist playlist = tracks("a.wav", "b.wav").build();
        // A non-default repeat mode and index 1 are set so the load can prove both survive the
        // round trip.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(1);
        // Taken before save, so the loaded timestamp must fall between this and the time after
        // loading.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(playlist).save(context, "Test_playlist.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "Test_playlist.json");
        Playlist loaded = loader.getPlaylist(context);

        assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
        assertTrue(loaded.isSamePlaylist(playlist));
        assertTrue(loaded.hasSameOrder(playlist));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(1, loaded.getCurrentIndex());
        // URIs double as titles, so the item at index 1 is titled "b.wav".
        assertEquals("b.wav", loaded.getCurrentItem().title);
    }

    @Test
    public void missingOrBrokenFileFailsToLoad() throws IOException {
        try {
            // A name with no file behind it throws FileNotFoundException from load itself.
            new Playlist.PlaylistLoader().load(context, "None_playlist.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        // The JSON is cut off after its first key, so parsing must fail.
        Files.write(new File(context.getFilesDir(), "Bad_playlist.json").toPath(), "{\"items\":".getBytes());
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            loader.load(context, "Bad_playlist.json");
            fail();
        } catch (IOException expected) {
            // Checked inside the catch, so the loader must record its failure before the
            // IOException leaves load.
            assertTrue(loader.hasFailed());
        }
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist playlist = tracks("a", "b", "c").build();
        // Index 2 is the last of three tracks.
        playlist.setCurrentIndex(2);

        // With the repeat mode left as built, completing the last track returns false and the
        // index stays at 2.
        assertFalse(playlist.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK repeats on completion: next returns true and stays on 2.
        assertTrue(playlist.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setCurrentIndex(1);
        // A MANUAL advance under ONE_TRACK still moves on, from 1 to 2.
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps 2 to 0 on completion, and previous wraps 0 back to 2.
        assertTrue(playlist.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.OFF;
        playlist.setCurrentIndex(0);
        // Under OFF, previous at index 0 returns false and does not move.
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndRestartsInANewOrder() {
        Playlist playlist = tracks("a", "b", "c", "d", "e", "f", "g", "h").build();
        // Built from the same URIs and never shuffled, so it serves as the reference for the
        // membership checks.
        Playlist sequential = tracks("a", "b", "c", "d", "e", "f", "g", "h").build();
        playlist.setCurrentIndex(3);

        playlist.shuffle();

        // "d" was at index 3 before shuffling and must still be the current item.
        assertEquals("d", playlist.getCurrentItem().uri);
        assertEquals(8, playlist.size());
        for (int i = 0; i < 8; i++) assertTrue(playlist.indexOf(sequential.getItem(i)) >= 0);

        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        boolean reordered = false;
        // Each round puts the index on the last item, 7, and completes it; under SHUFFLE with
        // ALL_TRACKS the wrap to 0 must produce a new order, and up to five rounds allow for a
        // reshuffle that repeats the old one.
        for (int round = 0; round < 5 && !reordered; round++) {
            String before = order(playlist);
            playlist.setCurrentIndex(7);
            assertTrue(playlist.next(Playlist.AdvanceReason.COMPLETED));
            assertEquals(0, playlist.getCurrentIndex());
            reordered = !before.equals(order(playlist));
        }
        assertTrue(reordered);
    }

    private static String order(Playlist playlist) {
        StringBuilder order = new StringBuilder();
        // Joining URIs in index order gives a string that changes whenever the order does;
        // single-letter URIs keep the joined string unambiguous.
        for (int i = 0; i < playlist.size(); i++) order.append(playlist.getUri(i));
        return order.toString();
    }

    @Test
    public void aSourceTrackMakesThePlaylistExpandable() {
        // The types array is passed before the files array; for the screen's arrays the answer
        // must be true.
        assertTrue(Playlist.isExpandable(context, R.array.Audioplayer_1608749277_cb2eec4609_track_types,
                R.array.Audioplayer_1608749277_cb2eec4609_track_files));
    }
}
