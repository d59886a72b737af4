/*
 * Writes the given item's title and description into the audioplayer's track-info fields, blanks
 * artist, album, year and shoutcast, then swaps dialog 3 for dialog 2. Nothing is looked up here,
 * so every value shown comes from the item or is empty.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Fills the same fields as the callback with no track info.
 */
final class Audioplayer_1608750105_77675615eb_TrackInfoRunnable implements Runnable
{
    final Audioplayer_1608750105_77675615eb audioplayer;
    final AudioItem item;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.pendingItem = null;
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // The scroll offset goes back to 0 so the new text does not open at the previous position.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

    Audioplayer_1608750105_77675615eb_TrackInfoRunnable(Audioplayer_1608750105_77675615eb audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }
}
