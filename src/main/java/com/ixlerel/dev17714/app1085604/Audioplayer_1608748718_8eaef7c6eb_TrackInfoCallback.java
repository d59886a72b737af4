package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748718_8eaef7c6eb_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608748718_8eaef7c6eb this$0;
    final AudioItem val$item;

    Audioplayer_1608748718_8eaef7c6eb_TrackInfoCallback(Audioplayer_1608748718_8eaef7c6eb audioplayer,
                                         final AudioItem val$item) {
        this.this$0 = audioplayer;
        this.val$item = val$item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. Without track info, artist, album and year
     * become empty strings rather than staying from an earlier track.
     */
    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
