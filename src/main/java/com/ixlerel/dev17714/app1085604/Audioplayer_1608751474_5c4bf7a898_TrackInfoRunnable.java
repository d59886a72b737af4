/*
 * Fills the Audioplayer_1608751474_5c4bf7a898 screen's track info from the captured AudioItem
 * alone, so dialog 2 shows that item's title and description with no fetched values.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751474_5c4bf7a898_TrackInfoRunnable implements Runnable {
    final Audioplayer_1608751474_5c4bf7a898 audioplayer;
    final AudioItem item;

    Audioplayer_1608751474_5c4bf7a898_TrackInfoRunnable(Audioplayer_1608751474_5c4bf7a898 audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    /**
     * Sets the same fields as the callback does with null track info.
     */
    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Cleared before the fields are refilled, in the same order the callback uses.
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.trackInfoScrollY = 0;
        // Set before showDialog(2), as in the callback.
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
