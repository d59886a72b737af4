/*
 * Shows dialog 2 for an item without lookup data. run removes dialog 3 and nulls trackInfoTask and
 * trackInfoItem. It then sets the fields, resets scrollY to 0 and raises showingTrackInfo before
 * showDialog(2).
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750964_da426eeea0_TrackInfoRunnable implements Runnable
{
    final Audioplayer_1608750964_da426eeea0 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1608750964_da426eeea0_TrackInfoRunnable(Audioplayer_1608750964_da426eeea0 audioplayer_1608750964_da426eeea0, AudioItem audioitem)
    {
        audioplayer = audioplayer_1608750964_da426eeea0;
        audioItem = audioitem;
    }

    /**
     * Shows only the item's own title and description, with all other fields empty.
     */
    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = audioItem.title;
        // Artist, album, year and shoutcast become empty strings, not null.
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = audioItem.description;
        audioplayer.scrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
