package com.ixlerel.dev17714.app1085604;

/**
 * This fallback shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1608750425_2d12c52bc5_TrackInfoRunnable
    implements Runnable
{

    Audioplayer_1608750425_2d12c52bc5_TrackInfoRunnable(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        this$0 = activity;
        item = aitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1608750425_2d12c52bc5 this$0;
    final AudioItem item;
}
