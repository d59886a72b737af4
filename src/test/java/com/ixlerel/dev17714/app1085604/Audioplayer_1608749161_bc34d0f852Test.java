package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** JOBS S1-S9 on Audioplayer_1608749161_bc34d0f852 (ScreenJobs). */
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
    @Test
    public void s5_trackInfoShowsAnAssetsTagsAndTheStreamsStatusPage() {
        DataSource clip = DataSource.toDataSource("clip");
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        context(6, 0);
        assertEquals("Tone", dialogText(R.id.title_text));
        assertEquals("Band", dialogText(R.id.artist_text));
        assertEquals("A short bundled tone", dialogText(R.id.description_text));
        DataSource.setFileDescriptorTransform(null);
        screen.removeDialog(2);

        context(6, 3);
        String sep = System.getProperty("line.separator");
        assertEquals(track("Live stream") + sep + sep + "Stand-in Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
    }
}
