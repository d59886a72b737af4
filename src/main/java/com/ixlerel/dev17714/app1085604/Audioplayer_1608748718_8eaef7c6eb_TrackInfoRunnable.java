package com.ixlerel.dev17714.app1085604;

/**
 * Fallback display showing only the item's title and description, with the other track fields
 * blanked.
 */
final class Audioplayer_1608748718_8eaef7c6eb_TrackInfoRunnable implements Runnable {
    final Audioplayer_1608748718_8eaef7c6eb this$0;
    final AudioItem val$item;

    Audioplayer_1608748718_8eaef7c6eb_TrackInfoRunnable(Audioplayer_1608748718_8eaef7c6eb audioplayer,
                                         final AudioItem val$item) {
        this.this$0 = audioplayer;
        this.val$item = val$item;
    }

    @Override
    public void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
