/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608749684_47a9909980 with the
 * number 12, and reads the playlist status through that screen's own PlaylistManager via
 * getStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608749684_47a9909980. */
public class Audioplayer_1608749684_47a9909980Test extends ScreenJobs<Audioplayer_1608749684_47a9909980> {

    public Audioplayer_1608749684_47a9909980Test() {
        super(Audioplayer_1608749684_47a9909980.class, 12);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749684_47a9909980_PlaylistManager.getStatus(screen);
    }
}
