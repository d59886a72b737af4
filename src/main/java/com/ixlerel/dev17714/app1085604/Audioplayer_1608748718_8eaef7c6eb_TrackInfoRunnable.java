/*
 * Shows dialog 2 for one item without any lookup data. It runs the same steps, in the same order,
 * as the info callback's null branch. Dialog 3 goes first, then the task and pendingTrackInfoItem
 * are cleared, and dialog 2 is opened last.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Fallback display showing only the item's title and description, with the other track fields
 * blanked.
 */
final class Audioplayer_1608748718_8eaef7c6eb_TrackInfoRunnable implements Runnable {
    final Audioplayer_1608748718_8eaef7c6eb audioplayer;
    final AudioItem item;

    Audioplayer_1608748718_8eaef7c6eb_TrackInfoRunnable(Audioplayer_1608748718_8eaef7c6eb audioplayer,
                                         final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public void run() {
        this.audioplayer.removeDialog(3);
        // With both fields cleared, the player has no lookup pending for this item.
        this.audioplayer.trackInfoTask = null;
        this.audioplayer.pendingTrackInfoItem = null;
        this.audioplayer.trackInfoTitle = this.item.title;
        this.audioplayer.trackInfoArtist = "";
        this.audioplayer.trackInfoAlbum = "";
        this.audioplayer.trackInfoYear = "";
        this.audioplayer.trackInfoShoutcast = "";
        this.audioplayer.trackInfoDescription = this.item.description;
        this.audioplayer.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), once every display field holds its new value.
        this.audioplayer.showingTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
