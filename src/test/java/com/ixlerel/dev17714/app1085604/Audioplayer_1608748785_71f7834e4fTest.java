package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
        server.stop(0);
        context(6, 3);
        assertEquals(track("Live stream"), dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));
        screen.removeDialog(2);

        server = ContentServer.start();
        context(6, 3);
        assertEquals(track("Live stream"), dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));

        screen.showDialog(3);
        host.settle();
        assertEquals("Could not get the selected track", ShadowToast.getTextOfLatestToast());
    }
}
