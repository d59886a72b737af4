/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608748277_fec77e6726 with the
 * number 2, and reads the screen's playlist status through that screen's own PlaylistManager via
 * getStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608748277_fec77e6726. */
public class Audioplayer_1608748277_fec77e6726Test extends ScreenJobs<Audioplayer_1608748277_fec77e6726> {

    public Audioplayer_1608748277_fec77e6726Test() {
        super(Audioplayer_1608748277_fec77e6726.class, 2);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608748277_fec77e6726_PlaylistManager.getStatus(screen);
    }
}
