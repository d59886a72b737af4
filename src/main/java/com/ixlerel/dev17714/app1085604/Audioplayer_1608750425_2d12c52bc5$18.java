package com.ixlerel.dev17714.app1085604;

/**
 * This fallback shows dialog 2 with only the item's title and URL. Unlike the info callback, it
 * prepares the dialog before filling the fields.
 */
final class Audioplayer_1608750425_2d12c52bc5$18
    implements Runnable
{

    Audioplayer_1608750425_2d12c52bc5$18(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        this$0 = activity;
        item = aitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.resetTrackInfo();
        this$0.prepareTrackInfoDialog();
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        this$0.updateTrackInfo();
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1608750425_2d12c52bc5 this$0;
    final AudioItem item;
}
