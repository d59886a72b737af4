package com.ixlerel.dev17714.app1085604;

/**
 * This closes dialog 3, fills the activity's info fields and shows dialog 2.
 */
final class Audioplayer_1608750425_2d12c52bc5$17
    implements TrackInfoCallback
{

    Audioplayer_1608750425_2d12c52bc5$17(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        this$0 = activity;
        item = aitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this$0.removeDialog(3);
        this$0.resetTrackInfo();
        this$0.infoTitle = item.title;
        // A null info still shows the dialog, with blank artist, album and genre. Title and URL
        // always come from the item.
        if (info != null)
        {
            this$0.infoArtist = info.artist;
            this$0.infoAlbum = info.album;
            this$0.infoGenre = info.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        this$0.updateTrackInfo();
        this$0.trackInfoShown = true;
        this$0.prepareTrackInfoDialog();
        this$0.showDialog(2);
    }

    final Audioplayer_1608750425_2d12c52bc5 this$0;
    final AudioItem item;
}
