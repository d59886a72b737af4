package com.ixlerel.dev17714.app1085604;

/**
 * Same outcome as a null result in $17: title and description come from the item and every other
 * field is cleared. Unlike $17, access$4700 runs before the fields are filled.
 */
final class Audioplayer_1608749161_bc34d0f852$18 implements Runnable {

    final Audioplayer_1608749161_bc34d0f852 audioplayer;
    final AudioItem item;

    Audioplayer_1608749161_bc34d0f852$18(Audioplayer_1608749161_bc34d0f852 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Audioplayer_1608749161_bc34d0f852.access$4500(audioplayer);
        Audioplayer_1608749161_bc34d0f852.access$4700(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        Audioplayer_1608749161_bc34d0f852.access$4300(audioplayer);
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
