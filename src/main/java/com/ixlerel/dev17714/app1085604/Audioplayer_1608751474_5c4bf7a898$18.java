package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751474_5c4bf7a898$18 implements Runnable {
    final Audioplayer_1608751474_5c4bf7a898 audioplayer;
    final AudioItem item;

    Audioplayer_1608751474_5c4bf7a898$18(Audioplayer_1608751474_5c4bf7a898 audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    /**
     * Sets the same fields as the callback does with null track info. The difference is that
     * access$4700 runs before the fields are set rather than after.
     */
    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1608751474_5c4bf7a898.access$4500(audioplayer);
        Audioplayer_1608751474_5c4bf7a898.access$4700(audioplayer);
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackGenre = "";
        audioplayer.trackComment = "";
        audioplayer.trackLocation = item.location;
        Audioplayer_1608751474_5c4bf7a898.access$4300(audioplayer);
        audioplayer.trackInfoLoaded = true;
        audioplayer.showDialog(2);
    }
}
