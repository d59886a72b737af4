package com.ixlerel.dev17714.app1085604;

/** The screen's jobs of ScreenJobs, run on Audioplayer_1608750105_77675615eb. */
public class Audioplayer_1608750105_77675615ebTest extends ScreenJobs<Audioplayer_1608750105_77675615eb> {

    public Audioplayer_1608750105_77675615ebTest() {
        super(Audioplayer_1608750105_77675615eb.class, 15);
    }

    @Override
    protected PlaylistStatus managerStatus() {
        return Audioplayer_1608750105_77675615eb_PlaylistManager.readStatus(screen);
    }

    /** This screen titles an asset's track info with the file's own title tag (its tag listener does so). */
    @Override
    protected String assetInfoTitle() {
        return "Tone";
    }
}
