package com.ixlerel.dev17714.app1085604;

/**
 * Shows dialog 2 with blank artist, album, genre and lyrics, keeping only the item's path and
 * cover.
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
        owner.removeTrackInfoCallbacks();
        owner.configureMetaDataDialog();
        owner.path = item.path;
        owner.artist = "";
        owner.album = "";
        owner.genre = "";
        owner.lyrics = "";
        owner.coverUrl = item.coverUrl;
        owner.updateMetaDataString();
        owner.infoLoaded = true;
        owner.showDialog(2);
    }
}
