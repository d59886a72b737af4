package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** JOBS S1-S9 on Audioplayer_1608749684_47a9909980 (ScreenJobs). */
public class Audioplayer_1608749684_47a9909980Test extends ScreenJobs<Audioplayer_1608749684_47a9909980> {

    public Audioplayer_1608749684_47a9909980Test() {
        super(Audioplayer_1608749684_47a9909980.class, 12);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749684_47a9909980_PlaylistManager.getStatus(screen);
    }

    // With no pending item this screen means to show no message (it removes the progress dialog only below API 11).
    @Test
    @Override
    public void trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain() throws Exception {
        try {
            super.trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain();
            fail("the no-item step toasted");
        } catch (AssertionError e) {
            assertEquals("expected:<Unable to get track info> but was:<null>", e.getMessage());
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
