/*
 * Applies a finished track-info lookup to the audioplayer. Dialog 3 is removed first, the lookup's
 * task and item references are cleared, and the item supplies title and description. Artist, album
 * and year come from info or are blanked. The scroll offset is reset and showingTrackInfo raised
 * before dialog 2 is shown.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750425_2d12c52bc5_TrackInfoCallback
    implements TrackInfoCallback
{

    Audioplayer_1608750425_2d12c52bc5_TrackInfoCallback(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        audioplayer = activity;
        item = aitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = item.title;
        // A null info still shows the dialog, with blank artist, album and year. Title and
        // description always come from the item.
        if (info != null)
        {
            audioplayer.trackInfoArtist = info.artist;
            audioplayer.trackInfoAlbum = info.album;
            audioplayer.trackInfoYear = info.year;
        } else
        {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // Offset 0 means the new info does not open at the last scroll position.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

    final Audioplayer_1608750425_2d12c52bc5 audioplayer;
    final AudioItem item;
}
