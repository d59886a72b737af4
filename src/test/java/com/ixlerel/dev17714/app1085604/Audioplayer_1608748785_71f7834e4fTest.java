package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608748785_71f7834e4f. */
public class Audioplayer_1608748785_71f7834e4fTest extends ScreenJobs<Audioplayer_1608748785_71f7834e4f> {

    public Audioplayer_1608748785_71f7834e4fTest() {
        super(Audioplayer_1608748785_71f7834e4f.class, 6);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608748785_71f7834e4f_PlaylistManager.readStatus(screen);
    }

    /** This screen answers a failed stream lookup at once with the title-only info. */
    @Override
    protected boolean failedStreamShowsTitleAtOnce() {
        return true;
    }

    @Override
    protected String noTrackInfoMessage() {
        return "Could not get the selected track";
    }
}
