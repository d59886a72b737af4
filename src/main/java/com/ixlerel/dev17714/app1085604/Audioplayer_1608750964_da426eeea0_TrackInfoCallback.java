/*
 * Takes a track info lookup result for one AudioItem and shows it in dialog 2. Dialog 3 is
 * removed, the pending trackInfoTask and trackInfoItem are cleared, and then the info fields are
 * filled. showingTrackInfo is set just before showDialog(2).
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750964_da426eeea0_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1608750964_da426eeea0 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1608750964_da426eeea0_TrackInfoCallback(Audioplayer_1608750964_da426eeea0 audioplayer_1608750964_da426eeea0, AudioItem audioitem)
    {
        audioplayer = audioplayer_1608750964_da426eeea0;
        audioItem = audioitem;
    }

    /**
     * A null trackinfo still shows dialog 2, with title and description and with artist, album and
     * year empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        // The title always comes from the item, even when a result is present; the result supplies
        // only artist, album and year.
        audioplayer.trackInfoTitle = audioItem.title;
        if (trackinfo != null)
        {
            audioplayer.trackInfoArtist = trackinfo.artist;
            audioplayer.trackInfoAlbum = trackinfo.album;
            audioplayer.trackInfoYear = trackinfo.year;
        } else
        {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        // Shoutcast is blanked on both paths.
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = audioItem.description;
        audioplayer.scrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
