/*
 * Tests the background lookups behind the track-info dialog under Robolectric: MetadataFetchTask
 * reads a stream's status page and reports figures or error codes to a listener, while
 * AssetFetchTask and FileMetadataTask read tags through the shadowed MediaMetadataRetriever. Each
 * test starts a task and then calls finish, which waits for the background work and then idles the
 * main looper so that the callbacks posted there run before the assertions. The listener writes
 * every callback as one string into heard. Any HTTP server a test starts is kept in server so that
 * stop can shut it down after the test.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The lookups behind the track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private final List<String> heard = new ArrayList<>();
    private final MetadataFetchTask.TrackLookupListener listener = new MetadataFetchTask.TrackLookupListener() {
        @Override
        public void onResult(TrackMetadata metadata) {
            heard.add(metadata.currentListeners + "," + metadata.status + "," + metadata.peakListeners + ","
                    + metadata.maxListeners + "," + metadata.uniqueListeners + "," + metadata.bitrate + "," + metadata.getSongTitle());
        }

        @Override
        public void onError(String url, int code) {
            // An error is recorded as the URL, a space, then the code, for example the dead-port
            // URL followed by -1.
            heard.add(url + " " + code);
        }
    };
    private HttpServer server;

    @After
    public void stop() {
        // server stays null in the tag test, which starts none. stop(0) closes without delay, so
        // fixed port 8086 is free for the next test.
        if (server != null) server.stop(0);
    }

    /** Runs a task to its end and delivers its result on the main thread. */
    private static void finish(TrackInfoTask<?, ?> task) throws Exception {
        try {
            // Waits at most 10 seconds for the background work. A cancelled task throws
            // CancellationException here, and it is swallowed so the test can still check that no
            // callback arrived.
            task.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException e) {
            // A cancelled task has no result.
        }
        // Results are delivered through the main looper, so without this idle heard would still be
        // empty at the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server whose status page is the given text, once the latch lets it answer. */
    private String serve(String page, CountDownLatch answer) throws IOException {
        // Port 0 lets the system pick a free port, so these servers never collide with
        // ContentServer's fixed 8086.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /7.html is handled, although the returned URL ends in /stream.
        server.createContext("/7.html", exchange -> {
            try {
                // The handler blocks until the latch reaches zero, or for 10 seconds. A latch of 0
                // answers at once, and a latch of 1 holds the reply while the cancel test cancels
                // the task.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/stream";
    }

    @Test
    public void streamStatusPageGivesItsFigures() throws Exception {
        server = ContentServer.start();
        MetadataFetchTask task = new MetadataFetchTask(listener);
        task.execute("http://localhost:8086/stream");
        finish(task);
        assertEquals("[3,1,12,100,2,128,Stand-in Song]", heard.toString());
    }

    @Test
    public void noStatusPageAndDeadServerGiveTheirCodes() throws Exception {
        String notStatus = serve("<html><body>Welcome</body></html>", new CountDownLatch(0));
        MetadataFetchTask task = new MetadataFetchTask(listener);
        task.execute(notStatus);
        finish(task);

        int port;
        // Binding and then closing a socket leaves a free port with nothing listening on it, so
        // the connection is refused and reported as -1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String dead = "http://localhost:" + port + "/stream";
        task = new MetadataFetchTask(listener);
        task.execute(dead);
        finish(task);
        // Both errors appear in call order: -3 for an HTML page without figures, then -1 for the
        // dead port.
        assertEquals("[" + notStatus + " -3, " + dead + " -1]", heard.toString());
    }

    @Test
    public void cancelledLookupCallsBackNobody() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        MetadataFetchTask task = new MetadataFetchTask(listener);
        task.execute(serve("1,1,1,1,1,64,Late", answer));
        task.cancel(true);
        // The server is released only after the cancel, so the reply arrives too late, and an
        // empty heard shows that neither onResult nor onError ran.
        answer.countDown();
        finish(task);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void tagsOfAnAssetAndOfAFile() throws Exception {
        List<TrackInfo> infos = new ArrayList<>();
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1608749277_cb2eec4609/playlist_9/clip_1.wav");
        // The shadow looks metadata up by this DataSource, so the task must open the retriever
        // with the same descriptor, offset and length to find the tags.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Clip");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        // infos::add keeps results in call order: index 0 is the asset, 1 the file and 2 the
        // broken file.
        AssetFetchTask assetTask = new AssetFetchTask(infos::add);
        assetTask.execute(asset);
        finish(assetTask);

        String path = "/music/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        FileMetadataTask fileTask = new FileMetadataTask(infos::add);
        fileTask.execute(path);
        finish(fileTask);

        // The missing album prints as an empty field rather than "null", so untagged keys come out
        // as empty strings.
        assertEquals("Clip|Band||2020", infos.get(0).title + "|" + infos.get(0).artist + "|" + infos.get(0).album + "|" + infos.get(0).year);
        assertEquals("||Record|", infos.get(1).title + "|" + infos.get(1).artist + "|" + infos.get(1).album + "|" + infos.get(1).year);

        // A file the retriever can't open gives no tags.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/music/broken.mp3"), new IllegalArgumentException());
        fileTask = new FileMetadataTask(infos::add);
        fileTask.execute("/music/broken.mp3");
        finish(fileTask);
        assertNull(infos.get(2));
    }
}
