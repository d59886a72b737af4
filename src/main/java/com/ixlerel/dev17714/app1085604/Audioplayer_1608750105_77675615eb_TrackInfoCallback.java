/*
 * Copies a track-info result for one item into the player's fields, then removes dialog 3 and
 * shows dialog 2. The title and description always come from the item. A null result gives empty
 * strings for artist, album and year, and trackInfoShoutcast is always blanked.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750105_77675615eb_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1608750105_77675615eb audioplayer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        // trackInfoTask and pendingItem are both nulled before the display fields are filled.
        audioplayer.pendingItem = null;
        audioplayer.trackInfoTitle = item.title;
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
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.trackInfoScrollY = 0;
        // The flag is raised only after every field is set and just before showDialog(2), so the
        // dialog never sees a partly filled state.
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

    Audioplayer_1608750105_77675615eb_TrackInfoCallback(Audioplayer_1608750105_77675615eb audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }
}
