package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751474_5c4bf7a898_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608751474_5c4bf7a898 audioplayer;
    final AudioItem item;

    Audioplayer_1608751474_5c4bf7a898_TrackInfoCallback(Audioplayer_1608751474_5c4bf7a898 audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    /**
     * Missing track info gives empty strings, so no field keeps the previous track's value. Dialog
     * 3 is removed first, and dialog 2 is shown only after showingTrackInfo is set.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = item.title;
        if(trackinfo != null) {
            audioplayer.trackInfoArtist = trackinfo.artist;
            audioplayer.trackInfoAlbum = trackinfo.album;
            audioplayer.trackInfoYear = trackinfo.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
