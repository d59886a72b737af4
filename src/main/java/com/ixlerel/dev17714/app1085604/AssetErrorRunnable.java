/*
 * Posted with the item whose tags could not be read, it fills the audioplayer's track-info fields
 * from that item alone and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class AssetErrorRunnable implements Runnable {
    final Audioplayer_1608749277_cb2eec4609 audioplayer;
    final AudioItem item;

    AssetErrorRunnable(Audioplayer_1608749277_cb2eec4609 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Used when no track info is available. Every field except title and description is blanked.
     */
    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Both references are cleared because no tag lookup is running any more.
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // The new info starts at the top, not at the scroll position left by an earlier track.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
