package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** JOBS S1-S9 on Audioplayer_1608748785_71f7834e4f (ScreenJobs). */
public class Audioplayer_1608748785_71f7834e4fTest extends ScreenJobs<Audioplayer_1608748785_71f7834e4f> {

    public Audioplayer_1608748785_71f7834e4fTest() {
        super(Audioplayer_1608748785_71f7834e4f.class, 6);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608748785_71f7834e4f_PlaylistManager.readStatus(screen);
    }

    // This screen answers a failed stream lookup at once with the title-only info (no progress dialog left
    // up), and a missing pending item with "Could not get the selected track".
    @Override
    @Test
    public void trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain() throws Exception {
        Field server = ScreenJobs.class.getDeclaredField("server");
        server.setAccessible(true);
        ((HttpServer) server.get(this)).stop(0);
        trackInfo(3);
        assertEquals("Live stream (6)", dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));
        screen.removeDialog(2);

        server.set(this, ContentServer.start());
        trackInfo(3);
        assertEquals("Live stream (6)", dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));

        screen.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not get the selected track", ShadowToast.getTextOfLatestToast());
    }

    private void trackInfo(int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
