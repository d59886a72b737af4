/*
 * Callback for a track-info lookup. When the lookup finishes, it removes dialog 3 from the owner
 * and clears the owner's pending lookup fields. It copies the item's title and description, plus
 * the artist, album and year, into the owner's track-info fields, using empty strings when
 * trackInfo is null. It then resets the scroll offset to 0, marks the info as showing and opens
 * dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Listens for the metadata retrieval to complete.
 */
final class TrackInfoLoadCallback implements TrackInfoCallback {
    final Audioplayer_1608748610_b4ae8b06d1 owner;
    final AudioItem item;

    TrackInfoLoadCallback(Audioplayer_1608748610_b4ae8b06d1 outer, AudioItem item) {
        this.owner = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast is always cleared, whether or not info arrived.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
