package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** JOBS S1-S9 on Audioplayer_1608749576_aa9dffb107 (ScreenJobs). */
public class Audioplayer_1608749576_aa9dffb107Test extends ScreenJobs<Audioplayer_1608749576_aa9dffb107> {

    public Audioplayer_1608749576_aa9dffb107Test() {
        super(Audioplayer_1608749576_aa9dffb107.class, 11);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749576_aa9dffb107_PlaylistManager.readStatus(screen);
    }

    /** This screen's own callback shows a failed lookup at once as info without the stream's status. */
    @Override
    @Test
    public void trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain() throws Exception {
        AtomicInteger lookups = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            lookups.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        failing.start();
        try {
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
            ((PlaylistAdapter) list.getAdapter()).getItem(3).uri = "http://localhost:" + failing.getAddress().getPort() + "/stream";
            for (int attempt = 1; attempt <= 2; attempt++) {
                RoboMenuItem trackInfo = new RoboMenuItem(3);
                trackInfo.setGroupId(6);
                screen.onContextItemSelected(trackInfo);
                shadowOf(Looper.getMainLooper()).idle();
                TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
                assertEquals("Live stream (11)", title.getText().toString());
                assertEquals(1, lookups.get());
                screen.removeDialog(2);
            }
        } finally {
            failing.stop(0);
        }

        screen.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No track is selected", ShadowToast.getTextOfLatestToast());
    }
}
