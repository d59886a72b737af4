package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750105_77675615eb_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1608750105_77675615eb this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first, and dialog 2 is shown only after every field is filled.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.pendingItem = null;
        this$0.trackInfoTitle = val$item.title;
        // With no track info, artist, album and year become empty strings, so no values from an
        // earlier item remain.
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
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        // Set only after every field is filled.
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1608750105_77675615eb_TrackInfoCallback(Audioplayer_1608750105_77675615eb audioplayer, AudioItem item)
    {
        this$0 = audioplayer;
        val$item = item;
    }
}
