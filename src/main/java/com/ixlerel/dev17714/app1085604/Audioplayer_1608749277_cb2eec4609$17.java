package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749277_cb2eec4609$17 implements TrackInfoCallback {
    final Audioplayer_1608749277_cb2eec4609 this$0;
    final AudioItem val$item;

    Audioplayer_1608749277_cb2eec4609$17(Audioplayer_1608749277_cb2eec4609 this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1608749277_cb2eec4609.access$4500(this$0);
        this$0.trackTitle = val$item.title;
        // Null info blanks artist, album and year, so values from a track shown earlier do not
        // remain in these fields.
        if (ti != null) {
            this$0.trackArtist = ti.artist;
            this$0.trackAlbum = ti.album;
            this$0.trackYear = ti.year;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_1608749277_cb2eec4609.access$4300(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1608749277_cb2eec4609.access$4700(this$0);
        this$0.showDialog(2);
    }
}
