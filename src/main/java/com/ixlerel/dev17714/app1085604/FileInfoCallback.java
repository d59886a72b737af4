package com.ixlerel.dev17714.app1085604;

final class FileInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608749277_cb2eec4609 this$0;
    final AudioItem val$item;

    FileInfoCallback(Audioplayer_1608749277_cb2eec4609 this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        // Null info blanks artist, album and year, so values from a track shown earlier do not
        // remain in these fields.
        if (ti != null) {
            this$0.trackInfoArtist = ti.artist;
            this$0.trackInfoAlbum = ti.album;
            this$0.trackInfoYear = ti.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
