/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608749277_cb2eec4609, the base
 * of the screens in MissingScreensTest, with the number 9, and reads status from its
 * PlaylistManager via getStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608749277_cb2eec4609. */
public class Audioplayer_1608749277_cb2eec4609Test extends ScreenJobs<Audioplayer_1608749277_cb2eec4609> {

    public Audioplayer_1608749277_cb2eec4609Test() {
        super(Audioplayer_1608749277_cb2eec4609.class, 9);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.getStatus(screen);
    }
}
