package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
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

    private void trackInfo(int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** This screen titles an asset's track info with the file's own title tag (its tag listener does so). */
    @Override
    @Test
    public void s5_trackInfoShowsAnAssetsTagsAndTheStreamsStatusPage() {
        DataSource clip = DataSource.toDataSource("clip");
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        trackInfo(0);
        assertEquals("Tone", dialogText(R.id.title_text));
        assertEquals("Band", dialogText(R.id.artist_text));
        assertEquals("A short bundled tone", dialogText(R.id.description_text));
        DataSource.setFileDescriptorTransform(null);
        screen.removeDialog(2);

        trackInfo(3);
        String sep = System.getProperty("line.separator");
        assertEquals("Live stream (8)" + sep + sep + "Stand-in Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
    }

    /** With no track to look up this screen only closes the wait dialog, as its comment says; it shows no message. */
    @Override
    @Test
    public void trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain() {
        // The stream's status page fails here by an address nothing serves (the base's server is its own).
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        ((PlaylistAdapter) list.getAdapter()).getItem(3).uri = "http://localhost:1/stream";
        trackInfo(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        trackInfo(3);
        assertEquals("Live stream (8)", dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));

        screen.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getDialogById(3));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
