package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608749576_aa9dffb107. */
public class Audioplayer_1608749576_aa9dffb107Test extends ScreenJobs<Audioplayer_1608749576_aa9dffb107> {

    public Audioplayer_1608749576_aa9dffb107Test() {
        super(Audioplayer_1608749576_aa9dffb107.class, 11);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749576_aa9dffb107_PlaylistManager.readStatus(screen);
    }

    /** This screen titles an asset's track info with the file's own title tag (its tag callback does so). */
    @Override
    protected String assetInfoTitle() {
        return "Tone";
    }

    /** This screen's own callback shows a failed lookup at once as info without the stream's status. */
    @Override
    protected boolean failedStreamShowsTitleAtOnce() {
        return true;
    }

    @Override
    protected String noTrackInfoMessage() {
        return "No track is selected";
    }
}
