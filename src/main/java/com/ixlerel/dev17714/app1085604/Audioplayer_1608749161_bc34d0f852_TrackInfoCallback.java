/*
 * Applies a track-info result for one item to the player's fields, then removes dialog 3 and shows
 * dialog 2. The title and description always come from the item. A null result turns artist, album
 * and year into empty strings rather than nulls. trackInfoShoutcast is always blanked.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749161_bc34d0f852_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1608749161_bc34d0f852 audioplayer;
    final AudioItem item;

    Audioplayer_1608749161_bc34d0f852_TrackInfoCallback(Audioplayer_1608749161_bc34d0f852 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        // This screen clears its pending-item reference through pendingItem, together with
        // trackInfoTask, before any display field is set.
        audioplayer.pendingItem = null;
        audioplayer.trackInfoTitle = item.title;
        if(trackinfo != null)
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
        // Raised only after every field is filled and before showDialog(2), so dialog 2 is never
        // opened with the flag still false.
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
