/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608749920_efa051ce87 with the
 * number 14, and reads the playlist status through that screen's own PlaylistManager via
 * getStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608749920_efa051ce87. */
public class Audioplayer_1608749920_efa051ce87Test extends ScreenJobs<Audioplayer_1608749920_efa051ce87> {

    public Audioplayer_1608749920_efa051ce87Test() {
        super(Audioplayer_1608749920_efa051ce87.class, 14);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749920_efa051ce87_PlaylistManager.getStatus(screen);
    }
}
