package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608750964_da426eeea0. */
public class Audioplayer_1608750964_da426eeea0Test extends ScreenJobs<Audioplayer_1608750964_da426eeea0> {

    public Audioplayer_1608750964_da426eeea0Test() {
        super(Audioplayer_1608750964_da426eeea0.class, 22);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608750964_da426eeea0_PlaylistManager.readStatus(screen);
    }

    /** This screen's own stream listener opens the dialog with the title only when the lookup fails. */
    @Override
    protected boolean failedStreamShowsTitleAtOnce() {
        return true;
    }

    @Override
    protected String noTrackInfoMessage() {
        return "Can't get track info";
    }
}
