/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608748718_8eaef7c6eb with the
 * number 5, and reads the playlist status through that screen's own PlaylistManager via
 * readStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608748718_8eaef7c6eb. */
public class Audioplayer_1608748718_8eaef7c6ebTest extends ScreenJobs<Audioplayer_1608748718_8eaef7c6eb> {

    public Audioplayer_1608748718_8eaef7c6ebTest() {
        super(Audioplayer_1608748718_8eaef7c6eb.class, 5);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.readStatus(screen);
    }
}
