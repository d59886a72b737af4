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
        // Removes dialog 3 before dialog 2 is shown.
        owner.removeDialog(3);
        owner.removeTrackInfoCallbacks();
        owner.path = item.path;
        if (trackInfo != null) {
            owner.artist = trackInfo.artist;
            owner.album = trackInfo.album;
            owner.genre = trackInfo.genre;
        } else {
            owner.artist = "";
            owner.album = "";
            owner.genre = "";
        }
        // Lyrics are always cleared, whether or not info arrived.
        owner.lyrics = "";
        owner.coverUrl = item.coverUrl;
        owner.updateMetaDataString();
        owner.infoLoaded = true;
        owner.configureMetaDataDialog();
        owner.showDialog(2);
    }
}
