package com.ixlerel.dev17714.app1085604;

/**
 * This closes dialog 3, fills the activity's info fields and shows dialog 2.
 */
final class Audioplayer_1608750425_2d12c52bc5_TrackInfoCallback
    implements TrackInfoCallback
{

    Audioplayer_1608750425_2d12c52bc5_TrackInfoCallback(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        this$0 = activity;
        item = aitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = item.title;
        // A null info still shows the dialog, with blank artist, album and year. Title and
        // description always come from the item.
        if (info != null)
        {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1608750425_2d12c52bc5 this$0;
    final AudioItem item;
}
