/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608751624_076a8548e5 with the
 * number 26, and reads the playlist status through that screen's own PlaylistManager via
 * readStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608751624_076a8548e5. */
public class Audioplayer_1608751624_076a8548e5Test extends ScreenJobs<Audioplayer_1608751624_076a8548e5> {

    public Audioplayer_1608751624_076a8548e5Test() {
        super(Audioplayer_1608751624_076a8548e5.class, 26);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608751624_076a8548e5_PlaylistManager.readStatus(screen);
    }
}
