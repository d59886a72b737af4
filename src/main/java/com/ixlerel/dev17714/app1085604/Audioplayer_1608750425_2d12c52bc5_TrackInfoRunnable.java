/*
 * Clears the pending lookup state in trackInfoTask and trackInfoItem and sets artist, album, year
 * and shoutcast to empty strings rather than null. It removes dialog 3 first and raises
 * showingTrackInfo just before dialog 2 is shown.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * This fallback shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1608750425_2d12c52bc5_TrackInfoRunnable
    implements Runnable
{

    Audioplayer_1608750425_2d12c52bc5_TrackInfoRunnable(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        audioplayer = activity;
        item = aitem;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // The scroll offset goes back to 0 each time, whatever an earlier showing left there.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

    final Audioplayer_1608750425_2d12c52bc5 audioplayer;
    final AudioItem item;
}
