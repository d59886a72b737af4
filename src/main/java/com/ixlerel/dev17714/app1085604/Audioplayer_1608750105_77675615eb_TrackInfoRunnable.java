package com.ixlerel.dev17714.app1085604;

/**
 * Fills the same fields as the callback with no track info.
 */
final class Audioplayer_1608750105_77675615eb_TrackInfoRunnable implements Runnable
{
    final Audioplayer_1608750105_77675615eb this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.pendingItem = null;
        this$0.trackInfoTitle = val$item.title;
        // Artist, album and year are always blank on this path.
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1608750105_77675615eb_TrackInfoRunnable(Audioplayer_1608750105_77675615eb audioplayer, AudioItem item)
    {
        this$0 = audioplayer;
        val$item = item;
    }
}
