/*
 * Runs AudioCacheService and its helper services under Robolectric against a local HTTP server
 * that the track URLs reach on localhost:8086. Each test sends actions through onStartCommand,
 * then takes the intent for FileDownloader, AudioCacheSaver, AudioCacheLoader or AudioCacheUpdater
 * from the started-services queue. It runs that helper by hand and idles the main looper so
 * results posted there arrive. A local receiver records every cache broadcast in order for the
 * assertions. tearDown undoes setUp and clears the registered map for CACHE_FILE, so no test sees
 * another's entries.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The audio cache services run as Android starts them, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    /**
     * P prefixes every action, broadcast and extra name used here, as in P +
     * "AudioCache.action.DOWNLOAD".
     */
    private static final String P = "com.ixlerel.dev17714.app1085604.";
    private static final String TRACK = "http://localhost:8086/track.wav";
    /**
     * The map file name that most tests make current and that tearDown unregisters.
     */
    private static final String CACHE_FILE = "audio_cache.dat";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper by the receiver below. Tests clear it when only later broadcasts
     * matter.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        server = ContentServer.start();
        IntentFilter filter = new IntentFilter();
        // The action names built here, P + "AudioCache.broadcast." + name, are the same ones await
        // looks for.
        for (String name : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // The service is only created; tests call onStartCommand themselves and choose each start
        // id.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test, and so would the receivers left in it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        service.onDestroy();
        server.stop(0);
        // Removes the in-memory map for CACHE_FILE, as the round-trip test does to act as a new
        // process, so the next test starts with no map in memory.
        AudioCacheService.registerCacheMap(CACHE_FILE, null);
    }

    /**
     * For example, cacheAction("DOWNLOAD", "FROM_URI", TRACK) makes an explicit intent for
     * AudioCacheService with action P + "AudioCache.action.DOWNLOAD" and extra P +
     * "extra.FROM_URI" set to TRACK.
     */
    private static Intent cacheAction(String name, String extra, String value) {
        return new Intent(P + "AudioCache.action." + name, null, RuntimeEnvironment.getApplication(), AudioCacheService.class)
                .putExtra(P + "extra." + extra, value);
    }

    /** The next service that the code started of this type; the others started before it are passed over. */
    private Intent started(Class<?> type) {
        // Intents of other types are taken off the queue and lost, so a later call cannot find
        // them. An empty queue fails the test.
        Intent intent;
        do {
            intent = shadowOf(context).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        assertNotNull(type.getSimpleName() + " started", intent);
        return intent;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where broadcasts and results posted
        // back from worker threads are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work done off the main thread to report back to it. */
    private Intent await(String broadcast) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds. It matches any broadcast
        // received so far, not only ones that arrive after the call.
        for (int i = 0; i < 500; i++) {
            idle();
            for (Intent intent : broadcasts) {
                if (intent.getAction().equals(P + "AudioCache.broadcast." + broadcast)) return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + broadcast);
    }

    /** DOWNLOAD as a screen sends it, with the downloader run on the intent the service gave it. */
    private void download(String url) {
        // Start id 1; later starts in the same test pass 2.
        service.onStartCommand(cacheAction("DOWNLOAD", "FROM_URI", url), 0, 1);
        // The downloader runs synchronously on the test thread, so the file is complete when this
        // returns.
        Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(started(FileDownloader.class));
        // Delivers the downloader's result to the service and the broadcasts to the receiver.
        idle();
    }

    private void save(Intent saverIntent) {
        // A new saver for each call, run synchronously on the intent the service started.
        Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(saverIntent);
        idle();
    }

    @Test
    public void downloadSavesTheFileTheEntryAndTheMap() throws IOException {
        // Makes CACHE_FILE the current map; the saver started by the download is run at 645 and
        // its file is read back at 647.
        service.switchCurrentFile(CACHE_FILE);
        download(TRACK);

        CacheItem item = service.getItem(TRACK);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        // A finished download leaves its entry pinned.
        assertTrue(item.pinned);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/content/files/track.wav")),
                Files.readAllBytes(Paths.get(service.getFilePath(TRACK))));
        assertEquals(TRACK, broadcasts.get(0).getStringExtra(P + "extra.FROM_URI"));
        // The service has left the foreground once the download ended.
        assertTrue(shadowOf(service).isForegroundStopped());

        save(started(AudioCacheSaver.class));
        AudioCacheMap saved = new AudioCacheMap();
        // A separate map is loaded from disk, so this checks what the saver wrote, not the
        // service's memory.
        saved.loadFromFile(context, CACHE_FILE, new CancelToken());
        assertEquals(CacheItem.CacheState.DOWNLOADED, saved.getState(TRACK));

        // A second DOWNLOAD finds the file and fetches nothing.
        broadcasts.clear();
        service.onStartCommand(cacheAction("DOWNLOAD", "FROM_URI", TRACK), 0, 2);
        idle();
        assertEquals(P + "AudioCache.broadcast.ALREADY_IN_CACHE", broadcasts.get(0).getAction());
        // No FileDownloader was started for the repeated request.
        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesTheFileAndUnpinsTheEntry() throws InterruptedException {
        download(TRACK);
        File file = new File(service.getFilePath(TRACK));
        assertTrue(file.exists());

        service.onStartCommand(cacheAction("DELETE", "FROM_URI", TRACK), 0, 2);
        // The delete is not finished when onStartCommand returns, so the test polls for DELETED.
        await("DELETED");
        assertFalse(file.exists());
        assertFalse(service.getItem(TRACK).pinned);
        // The entry stays in the map as READY and unpinned, but its file is removed.
        assertEquals(CacheItem.CacheState.READY, service.getItem(TRACK).state);
    }

    @Test
    public void refusedTypeAndServerErrorEndInError() {
        // The HTML page is refused by its content type, and the missing track gets a 404. Each
        // ends in ERROR with one broadcast naming its cause.
        String page = "http://localhost:8086/7.html";
        String missing = "http://localhost:8086/missing.wav";
        download(page);
        download(missing);

        assertEquals(CacheItem.CacheState.ERROR, service.getItem(page).state);
        assertEquals(CacheItem.CacheState.ERROR, service.getItem(missing).state);
        assertEquals(2, broadcasts.size());
        assertEquals(page, broadcasts.get(0).getStringExtra(P + "extra.FILE"));
        assertTrue(broadcasts.get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        assertTrue(broadcasts.get(1).getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        // A refused download leaves no file behind.
        assertFalse(new File(service.getFilePath(page)).exists());
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        // Sends a little over the first progress step, then holds the rest back until released.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free loopback port, which is read back at 706.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/slow.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // The response announces 3_000_000 bytes but sends 2_200_000 and then blocks. The
            // download stays open until release is counted down or 10 seconds pass.
            exchange.sendResponseHeaders(200, 3_000_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[2_200_000]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[800_000]);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        slow.start();
        String url = "http://localhost:" + slow.getAddress().getPort() + "/slow.wav";
        try {
            service.onStartCommand(cacheAction("DOWNLOAD", "FROM_URI", url), 0, 1);
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
            Intent fetch = started(FileDownloader.class);
            // The downloader runs on its own thread so the test can cancel while it waits for the
            // held-back bytes.
            Thread worker = new Thread(() -> downloader.onHandleIntent(fetch));
            worker.start();

            // The progress notification shows the first step.
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // A notification that still shows progress 0 is discarded, and the loop keeps waiting,
            // up to about five seconds, for one past the first step.
            for (int i = 0; i < 500 && notification == null; i++) {
                Thread.sleep(10);
                idle();
                notification = shadowOf(notifications).getNotification(R.id.audio_download_notification);
                if (notification != null && notification.extras.getInt(Notification.EXTRA_PROGRESS) == 0) notification = null;
            }
            assertNotNull(notification);
            // The progress maximum equals the announced length of 3_000_000.
            assertEquals(3_000_000, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals(CacheItem.CacheState.DOWNLOADING, service.getItem(url).state);

            service.cancelDownload(url);
            // The cancel intent goes through the IntentService's normal start path, not
            // onHandleIntent, because the worker thread is still inside the first intent.
            downloader.onStartCommand(started(FileDownloader.class), 0, 2);
            // Lets the server send the rest, so the worker is no longer blocked on its read and
            // can finish.
            release.countDown();
            worker.join(10_000);
            Thread.sleep(100); // the cancel intent also reaches the downloader's own thread
            idle();

            // After a cancel, no broadcast is sent, and neither the file nor its ".part" file
            // remains.
            assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(url).state);
            assertTrue(broadcasts.isEmpty());
            assertFalse(new File(service.getFilePath(url)).exists());
            assertFalse(new File(service.getFilePath(url) + ".part").exists());
        } finally {
            // The slow server is stopped even when an assertion above fails.
            slow.stop(0);
        }
    }

    @Test
    public void saveCacheAndLoadCacheRoundTrip() throws InterruptedException {
        service.switchCurrentFile(CACHE_FILE);
        // Pinned and PAUSED are values other than what a new entry has, so the round trip shows
        // that both survive.
        service.setPinned(TRACK, true);
        service.setStatus(TRACK, CacheItem.CacheState.PAUSED);
        service.onStartCommand(cacheAction("SAVE_CACHE", "FILENAME", CACHE_FILE), 0, 1);
        save(started(AudioCacheSaver.class));
        await("SAVED");

        // A new process: no map in memory, a new service that loads the file before it takes it up.
        AudioCacheService.registerCacheMap(CACHE_FILE, null);
        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        fresh.onStartCommand(cacheAction("LOAD_CACHE", "FILENAME", CACHE_FILE), 0, 1);
        // The loader runs on the intent that LOAD_CACHE started, then idle delivers the loaded
        // map.
        Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(started(AudioCacheLoader.class));
        idle();
        // The file is made current only after the load has been delivered.
        fresh.switchCurrentFile(CACHE_FILE);

        CacheItem item = fresh.getItem(TRACK);
        assertTrue(item.pinned);
        assertEquals(CacheItem.CacheState.PAUSED, item.state);
        // Only the first service is destroyed by tearDown, so this one is destroyed here.
        fresh.onDestroy();
    }

    @Test
    public void downloadForAFileNoLongerCurrentIsMarkedInThatFile() throws IOException {
        // The download is requested while other.dat is current, and CACHE_FILE becomes current
        // before the downloader runs. The result must still be marked in other.dat, through the
        // AudioCacheUpdater.
        service.switchCurrentFile("other.dat");
        service.onStartCommand(cacheAction("DOWNLOAD", "FROM_URI", TRACK), 0, 1);
        Intent fetch = started(FileDownloader.class);
        service.switchCurrentFile(CACHE_FILE);
        Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(fetch);
        idle();

        Robolectric.buildService(AudioCacheUpdater.class).create().get().onHandleIntent(started(AudioCacheUpdater.class));
        idle();
        AudioCacheMap other = new AudioCacheMap();
        other.loadFromFile(context, "other.dat", new CancelToken());
        assertEquals(CacheItem.CacheState.DOWNLOADED, other.getState(TRACK));
        assertTrue(other.getItem(TRACK).pinned);
        assertEquals(TRACK, broadcasts.get(broadcasts.size() - 1).getStringExtra(P + "extra.FROM_URI"));
        // tearDown unregisters only CACHE_FILE, so other.dat is dropped here.
        AudioCacheService.registerCacheMap("other.dat", null);
    }

    @Test
    public void theEntryUsedLongestAgoLeavesWithItsFile() throws IOException {
        List<String> deleted = new ArrayList<>();
        // A map of at most two entries, whose listener records each reported uri and adds " kept"
        // when the file was not deleted.
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, isDeleted) -> deleted.add(uri + (isDeleted ? "" : " kept")));
        map.setPinned("a", true);
        File file = new File(map.getFilePath("a"));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        map.setState("b", CacheItem.CacheState.READY);
        // Trace: after a and b, reading a makes b the entry used longest ago. Adding c evicts b,
        // which has no file, and nothing is reported. Adding d then evicts a although it is
        // pinned, deletes its file, and reports "a".
        map.getItem("a");
        map.setState("c", CacheItem.CacheState.READY);
        assertFalse(map.hasEntry("b"));
        assertTrue(deleted.isEmpty());

        map.setState("d", CacheItem.CacheState.READY);
        assertFalse(map.hasEntry("a"));
        assertFalse(file.exists());
        assertEquals("[a]", deleted.toString());
    }
}
