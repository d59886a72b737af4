/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608749778_4c391f005a with the
 * number 13, and reads the playlist status through that screen's own PlaylistManager via
 * getStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608749778_4c391f005a. */
public class Audioplayer_1608749778_4c391f005aTest extends ScreenJobs<Audioplayer_1608749778_4c391f005a> {

    public Audioplayer_1608749778_4c391f005aTest() {
        super(Audioplayer_1608749778_4c391f005a.class, 13);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749778_4c391f005a_PlaylistManager.getStatus(screen);
    }
}
