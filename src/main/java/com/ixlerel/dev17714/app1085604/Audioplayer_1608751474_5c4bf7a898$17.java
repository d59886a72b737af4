package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751474_5c4bf7a898$17 implements TrackInfoCallback {
    final Audioplayer_1608751474_5c4bf7a898 audioplayer;
    final AudioItem item;

    Audioplayer_1608751474_5c4bf7a898$17(Audioplayer_1608751474_5c4bf7a898 audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    /**
     * Missing track info gives empty strings, so no field keeps the previous track's value. Dialog
     * 3 is removed first, and dialog 2 is shown only after trackInfoLoaded is set.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioplayer.removeDialog(3);
        Audioplayer_1608751474_5c4bf7a898.access$4500(audioplayer);
        audioplayer.trackTitle = item.title;
        if(trackinfo != null) {
            audioplayer.trackArtist = trackinfo.artist;
            audioplayer.trackAlbum = trackinfo.album;
            audioplayer.trackGenre = trackinfo.genre;
        } else {
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackGenre = "";
        }
        audioplayer.trackComment = "";
        audioplayer.trackLocation = item.location;
        Audioplayer_1608751474_5c4bf7a898.access$4300(audioplayer);
        audioplayer.trackInfoLoaded = true;
        Audioplayer_1608751474_5c4bf7a898.access$4700(audioplayer);
        audioplayer.showDialog(2);
    }
}
