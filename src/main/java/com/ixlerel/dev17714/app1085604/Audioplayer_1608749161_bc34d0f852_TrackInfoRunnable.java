package com.ixlerel.dev17714.app1085604;

/**
 * Same outcome as a null result in Audioplayer_1608749161_bc34d0f852_TrackInfoCallback: title and
 * description come from the item and every other field is cleared.
 */
final class Audioplayer_1608749161_bc34d0f852_TrackInfoRunnable implements Runnable {

    final Audioplayer_1608749161_bc34d0f852 audioplayer;
    final AudioItem item;

    Audioplayer_1608749161_bc34d0f852_TrackInfoRunnable(Audioplayer_1608749161_bc34d0f852 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }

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
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
