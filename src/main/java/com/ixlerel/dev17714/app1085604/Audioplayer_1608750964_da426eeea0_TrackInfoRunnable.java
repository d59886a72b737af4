package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750964_da426eeea0_TrackInfoRunnable implements Runnable
{
    final Audioplayer_1608750964_da426eeea0 this$0;
    final AudioItem audioItem;

    Audioplayer_1608750964_da426eeea0_TrackInfoRunnable(Audioplayer_1608750964_da426eeea0 audioplayer_1608750964_da426eeea0, AudioItem audioitem)
    {
        this$0 = audioplayer_1608750964_da426eeea0;
        audioItem = audioitem;
    }

    /**
     * Shows only the item's own title and description, with all other fields empty.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        this$0.scrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
