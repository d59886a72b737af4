package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** JOBS S1-S9 on Audioplayer_1608750964_da426eeea0 (ScreenJobs). */
public class Audioplayer_1608750964_da426eeea0Test extends ScreenJobs<Audioplayer_1608750964_da426eeea0> {

    public Audioplayer_1608750964_da426eeea0Test() {
        super(Audioplayer_1608750964_da426eeea0.class, 22);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608750964_da426eeea0_PlaylistManager.readStatus(screen);
    }

    // This screen's own stream listener opens the dialog with the title only when the lookup fails,
    // and its no-item toast is its own "Can't get track info".
    @Override
    @Test
    public void trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain() throws Exception {
        server.stop(0);
        context(6, 3);
        assertEquals("http://localhost:8086/stream", screen.lastBad7Html);
        assertEquals(track("Live stream"), dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));
        // Robolectric prepares a managed dialog only when it creates it; Android does on every show.
        screen.removeDialog(2);

        server = ContentServer.start();
        context(6, 3);
        assertEquals(track("Live stream"), dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));

        screen.showDialog(3);
        host.settle();
        assertEquals("Can't get track info", ShadowToast.getTextOfLatestToast());
    }
}
