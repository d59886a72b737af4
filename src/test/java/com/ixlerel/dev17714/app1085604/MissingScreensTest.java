/*
 * Runs one parameterized Robolectric test for each of 14 screen subclasses of
 * Audioplayer_1608749277_cb2eec4609. Each run launches the screen with an empty intent and checks
 * that its title and first row carry its number. It then deletes the screen's saved playlist file
 * and selects refresh. The refresh must start a service named after the screen's class plus
 * "_PlaylistManager", and once the host settles, the screen's own JSON file must exist, the status
 * must be SAVED, and the base class's file must be absent. Each test starts a local content server
 * and a ScreenRunner host, and stop tears both down after finishing the activity.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * The 14 screens without their own activity: each, started from its launcher intent, shows its own title
 * and playlist and drives its own PlaylistManager through Audioplayer_1608749277_cb2eec4609's code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MissingScreensTest {

    /**
     * Each row pairs a screen class with the number shown in its title and first row; name = "{0}"
     * labels each run by that class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Audioplayer_1608747796_43d4e0243f.class, 0}, {Audioplayer_1608747987_575963447e.class, 1},
                {Audioplayer_1608748346_af11603958.class, 3}, {Audioplayer_1608748610_b4ae8b06d1.class, 4},
                {Audioplayer_1608748956_0fccaf3278.class, 7}, {Audioplayer_1608749416_8391d0a4d1.class, 10},
                {Audioplayer_1608750311_e1bdb4ffa7.class, 17}, {Audioplayer_1608750425_2d12c52bc5.class, 18},
                {Audioplayer_1608750587_e9fcdfee6f.class, 19}, {Audioplayer_1608750682_11c21f5516.class, 20},
                {Audioplayer_1608750798_abe5f948c0.class, 21}, {Audioplayer_1608751222_f331404d81.class, 23},
                {Audioplayer_1608751341_530925255a.class, 24}, {Audioplayer_1608751474_5c4bf7a898.class, 25},
        });
    }

    private final Class<? extends Audioplayer_1608749277_cb2eec4609> screenClass;
    private final int number;
    private final ScreenRunner host = new ScreenRunner();
    private HttpServer server;
    private ActivityController<? extends Audioplayer_1608749277_cb2eec4609> controller;

    public MissingScreensTest(Class<? extends Audioplayer_1608749277_cb2eec4609> screenClass, int number) {
        this.screenClass = screenClass;
        this.number = number;
    }

    @After
    public void stop() {
        // The activity is walked through pause, stop and destroy before the host shuts down and
        // the server stops.
        controller.pause().stop().destroy();
        host.shutdown();
        // stop(0) closes the HTTP server without waiting for any exchange still open.
        server.stop(0);
    }

    @Test
    public void showsItsOwnTitleAndPlaylistAndRefreshesThroughItsOwnPlaylistManager() throws Exception {
        // The server is started before launch, so the refresh's later expand has a feed source to
        // fetch from.
        server = ContentServer.start();
        controller = host.launch(screenClass, new Intent());
        Audioplayer_1608749277_cb2eec4609 screen = controller.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals("Audio Player " + number, screen.getTitle().toString());
        assertEquals(6, list.getAdapter().getItemCount());
        // For number 4, the expected first row reads "Clip 1 (4)".
        assertEquals("Clip 1 (" + number + ")",
                ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());

        // The file name comes from the simple class name, and deleting it first means the later
        // exists check can only pass if the refresh writes it.
        File saved = screen.getFileStreamPath(screenClass.getSimpleName() + "_playlist.json");
        saved.delete();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // peekNextStartedService returns the intent without removing it from Robolectric's queue
        // of started services.
        Intent expand = shadowOf(screen.getApplication()).peekNextStartedService();
        // For Audioplayer_1608750311_e1bdb4ffa7 this must be
        // Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager, the screen's own manager and not the
        // base class's.
        assertEquals(screenClass.getName() + "_PlaylistManager", expand.getComponent().getClassName());
        // The file, status and absence checks below hold only after settle returns.
        host.settle();
        assertTrue(saved.exists());
        assertEquals(PlaylistStatus.SAVED, screen.getPlaylistStatus());
        // The base screen's file must stay absent, so the subclass cannot have saved under the
        // shared base name.
        assertFalse(screen.getFileStreamPath("Audioplayer_1608749277_cb2eec4609_playlist.json").exists());
    }
}
