/*
 * Runs on the owner screen when a track-info lookup ends with no data. Dialog 3 is removed and the
 * owner's pending task and item are dropped before the detail fields are refilled.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Shows dialog 2 with blank artist, album, year and shoutcast, keeping only the item's title and
 * description.
 */
final class ShowTrackInfoTask_1608748610 implements Runnable {
    final Audioplayer_1608748610_b4ae8b06d1 owner;
    final AudioItem item;

    ShowTrackInfoTask_1608748610(Audioplayer_1608748610_b4ae8b06d1 outer, AudioItem item) {
        this.owner = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The text is scrolled back to its top, so a dialog shown for an earlier track does not
        // open partway down.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
