/*
 * Runs the inherited ScreenJobs checks on screen class Audioplayer_1608750204_898994ade6 with the
 * number 16, and reads the playlist status through that screen's own PlaylistManager via
 * getStatus.
 */
package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608750204_898994ade6. */
public class Audioplayer_1608750204_898994ade6Test extends ScreenJobs<Audioplayer_1608750204_898994ade6> {

    public Audioplayer_1608750204_898994ade6Test() {
        super(Audioplayer_1608750204_898994ade6.class, 16);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608750204_898994ade6_PlaylistManager.getStatus(screen);
    }
}
