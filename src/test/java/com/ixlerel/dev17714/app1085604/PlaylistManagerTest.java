/*
 * Drives the IntentService Audioplayer_1608749277_cb2eec4609_PlaylistManager one intent at a time
 * and checks two results after each: the status from getStatus and the ordered local broadcasts it
 * sent. A receiver registered before every test collects each broadcast under the manager's
 * prefix. The run method clears that list, handles one intent and drains the main looper so queued
 * local broadcasts arrive. The manager's last playlist is class-level state shared across tests,
 * so reset clears it, and tests needing a source playlist set one first.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** One screen's PlaylistManager run as Android runs it: LOAD, EXPAND, SAVE and CANCEL. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Action and broadcast names are this prefix plus "action." or "broadcast.", e.g. PREFIX +
     * "broadcast.ERROR".
     */
    private static final String PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.";
    /**
     * Extra keys use a prefix with no screen part, unlike PREFIX, which names this screen's
     * manager.
     */
    private static final String EXTRA = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.";
    private static final String FILE = "Audioplayer_1608749277_cb2eec4609_playlist.json";
    private static final String FOLDER = "Audioplayer_1608749277_cb2eec4609/playlist_9";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver as broadcasts are delivered, and cleared by run so each assertion
     * sees only one intent's broadcasts.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private HttpServer server;

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        // An IntentFilter matches only if it holds every category of the incoming intent, so
        // adding CATEGORY_DEFAULT lets broadcasts carrying that category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void reset() {
        if (server != null) server.stop(0);
        // Clearing the shared last playlist keeps one test's playlist from becoming the next
        // test's source.
        Audioplayer_1608749277_cb2eec4609_PlaylistManager.setLastPlaylist(null);
    }

    /**
     * Each action names the manager class explicitly and carries FILE as its FILENAME extra; a
     * test that needs another name overwrites that extra, as the empty-name SAVE does.
     */
    private static Intent action(String name) {
        return new Intent(PREFIX + "action." + name, null, RuntimeEnvironment.getApplication(),
                Audioplayer_1608749277_cb2eec4609_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE);
    }

    /** EXPAND with the screen's four track arrays, as the screen sends it. */
    private static Intent expand() {
        return action("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1608749277_cb2eec4609_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1608749277_cb2eec4609_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608749277_cb2eec4609_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1608749277_cb2eec4609_track_types);
    }

    private void run(Intent intent) {
        broadcasts.clear();
        // handleIntent runs the service's intent handling on the test thread, so the work is done
        // before run goes on.
        Robolectric.buildIntentService(Audioplayer_1608749277_cb2eec4609_PlaylistManager.class, intent).create().handleIntent();
        // LocalBroadcastManager delivers on the main looper, so draining it is what fills
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares status, then count, then each action in order; e.g. (SAVED, "PLAYLIST_EXPANDED",
     * "PLAYLIST_SAVED") needs exactly those two broadcasts in that order.
     */
    private void assertOutcome(PlaylistStatus status, String... broadcastNames) {
        assertEquals(status, Audioplayer_1608749277_cb2eec4609_PlaylistManager.getStatus(RuntimeEnvironment.getApplication()));
        assertEquals(broadcastNames.length, broadcasts.size());
        for (int i = 0; i < broadcastNames.length; i++) {
            assertEquals(PREFIX + "broadcast." + broadcastNames[i], broadcasts.get(i).getAction());
        }
    }

    /** The playlist that the screen builds before expanding: its id and folder, no tracks yet. */
    private static Playlist shell() {
        return new Playlist.PlaylistExpander("com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609", FOLDER)
                .expand(new String[]{"clip_1.wav"}, new String[]{"Clip 1"}, new String[]{""}, new String[]{"asset"}).build();
    }

    @Test
    public void loadTellsFreshStaleAndMissingPlaylistsApart() throws Exception {
        // No file has been saved yet in this test, so LOAD must report NOT_FOUND both as status
        // and in the broadcast's STATUS extra.
        run(action("LOAD"));
        assertOutcome(PlaylistStatus.NOT_FOUND, "PLAYLIST_NOT_LOADED");
        assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

        Playlist saved = shell();
        // Saving stamps the file with the current time, so an immediate LOAD counts as FRESH.
        new Playlist.PlaylistLoader(saved).save(context, FILE);
        run(action("LOAD"));
        assertOutcome(PlaylistStatus.FRESH, "PLAYLIST_LOADED");
        assertEquals(saved.id, broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        // A successful LOAD also installs the loaded playlist as the manager's last playlist.
        assertTrue(Audioplayer_1608749277_cb2eec4609_PlaylistManager.getLastPlaylist().isSamePlaylist(saved));

        File file = new File(context.getFilesDir(), FILE);
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms; the L suffix keeps the product in long
        // arithmetic.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        // Only the timestamp field is rewritten, back-dating the file by two days; the rest of the
        // JSON is unchanged, so age alone decides the outcome.
        Files.write(file.toPath(), json.replaceAll("\"timestamp\":\\d+", "\"timestamp\":" + twoDaysAgo).getBytes(StandardCharsets.UTF_8));
        run(action("LOAD"));
        // A stale file sends the same PLAYLIST_NOT_LOADED as a missing one; only the status tells
        // STALE and NOT_FOUND apart.
        assertOutcome(PlaylistStatus.STALE, "PLAYLIST_NOT_LOADED");

        // Over the same back-dated file, the intent from createLoadIntent ends FRESH with
        // PLAYLIST_LOADED, unlike the plain LOAD just before it.
        run(Audioplayer_1608749277_cb2eec4609_PlaylistManager.createLoadIntent(context, FILE));
        assertOutcome(PlaylistStatus.FRESH, "PLAYLIST_LOADED");
    }

    @Test
    public void expandFetchesTheFeedAndSavesTheResult() throws IOException {
        server = ContentServer.start();
        // EXPAND takes its source from the last playlist, so the shell is put there after the
        // content server is up.
        Audioplayer_1608749277_cb2eec4609_PlaylistManager.setLastPlaylist(shell());

        // SAVE_AFTER_EXPANDING chains a save onto the expand, which is why two broadcasts follow
        // in order.
        run(expand().putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));

        assertOutcome(PlaylistStatus.SAVED, "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
        Playlist expanded = Audioplayer_1608749277_cb2eec4609_PlaylistManager.getLastPlaylist();
        // 6 matches the count PlaylistTest gets when building from the same four arrays.
        assertEquals(6, expanded.size());
        // The folder is carried over from the shell that was expanded.
        assertEquals(FOLDER, expanded.folder);
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, FILE);
        // Reloading from disk and comparing order shows the file holds the expanded playlist and
        // not the one-track shell.
        assertTrue(loader.getPlaylist(context).hasSameOrder(expanded));
    }

    @Test
    public void expandWithoutASourcePlaylistOrItsFeedFails() {
        Intent expand = expand();
        // Reset has cleared the last playlist, so there is no source and EXPAND fails as
        // ERROR_EXPANDING.
        run(expand);
        assertOutcome(PlaylistStatus.ERROR_EXPANDING, "ERROR");

        Audioplayer_1608749277_cb2eec4609_PlaylistManager.setLastPlaylist(shell());
        // Now a source exists but this test starts no content server, so the feed fetch fails and
        // the status is still ERROR_EXPANDING, also sent in the STATUS extra.
        run(expand);
        assertOutcome(PlaylistStatus.ERROR_EXPANDING, "ERROR");
        assertEquals("ERROR_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void saveWritesTheCurrentPlaylistOrReportsWhyNot() throws IOException {
        Playlist playlist = shell();
        Audioplayer_1608749277_cb2eec4609_PlaylistManager.setLastPlaylist(playlist);

        run(action("SAVE"));
        assertOutcome(PlaylistStatus.SAVED, "PLAYLIST_SAVED");
        // The SAVED broadcast echoes the file name it wrote in its FILENAME extra.
        assertEquals(FILE, broadcasts.get(0).getStringExtra(EXTRA + "FILENAME"));
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, FILE);
        assertTrue(loader.getPlaylist(context).isSamePlaylist(playlist));

        // An empty FILENAME replaces FILE; this save fails as ERROR_SAVING with a single ERROR
        // broadcast.
        run(action("SAVE").putExtra(EXTRA + "FILENAME", ""));
        assertOutcome(PlaylistStatus.ERROR_SAVING, "ERROR");
    }

    @Test
    public void cancelTurnsTheNextLoadIntoACancelledOne() throws IOException {
        new Playlist.PlaylistLoader(shell()).save(context, FILE);
        // get() returns the created service without handling any intent, so CANCEL and LOAD can be
        // delivered by hand in a chosen order.
        Audioplayer_1608749277_cb2eec4609_PlaylistManager manager =
                Robolectric.buildIntentService(Audioplayer_1608749277_cb2eec4609_PlaylistManager.class).create().get();

        // CANCEL arrives through onStartCommand before LOAD is handled, so the cancel is already
        // recorded when loading begins.
        manager.onStartCommand(action("CANCEL"), 0, 1);
        manager.onHandleIntent(action("LOAD"));
        shadowOf(Looper.getMainLooper()).idle();

        // Although the file was just saved and is fresh, the cancelled LOAD ends as
        // CANCELLED_LOADING with one ERROR broadcast and no PLAYLIST_LOADED.
        assertOutcome(PlaylistStatus.CANCELLED_LOADING, "ERROR");
        assertEquals("CANCELLED_LOADING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aCancelledExpandIsReportedOnceAsCancelled() {
        Audioplayer_1608749277_cb2eec4609_PlaylistManager.setLastPlaylist(shell());
        Audioplayer_1608749277_cb2eec4609_PlaylistManager manager =
                Robolectric.buildIntentService(Audioplayer_1608749277_cb2eec4609_PlaylistManager.class).create().get();

        manager.onStartCommand(action("CANCEL"), 0, 1);
        manager.onHandleIntent(expand());
        shadowOf(Looper.getMainLooper()).idle();

        // No content server is running, yet the outcome is CANCELLED_EXPANDING rather than
        // ERROR_EXPANDING, and a second error report for the same job would fail the count of one.
        assertOutcome(PlaylistStatus.CANCELLED_EXPANDING, "ERROR");
    }
}
