package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750964_da426eeea0_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1608750964_da426eeea0 this$0;
    final AudioItem audioItem;

    Audioplayer_1608750964_da426eeea0_TrackInfoCallback(Audioplayer_1608750964_da426eeea0 audioplayer_1608750964_da426eeea0, AudioItem audioitem)
    {
        this$0 = audioplayer_1608750964_da426eeea0;
        audioItem = audioitem;
    }

    /**
     * A null trackinfo still shows dialog 2, with title and description and with artist, album and
     * year empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = audioItem.title;
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        this$0.scrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
