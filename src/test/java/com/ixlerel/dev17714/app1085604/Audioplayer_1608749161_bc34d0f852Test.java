package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608749161_bc34d0f852. */
public class Audioplayer_1608749161_bc34d0f852Test extends ScreenJobs<Audioplayer_1608749161_bc34d0f852> {

    public Audioplayer_1608749161_bc34d0f852Test() {
        super(Audioplayer_1608749161_bc34d0f852.class, 8);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608749161_bc34d0f852_PlaylistManager.getStatus(screen);
    }

    /** This screen titles an asset's track info with the file's own title tag (its tag listener does so). */
    @Override
    protected String assetInfoTitle() {
        return "Tone";
    }
}
