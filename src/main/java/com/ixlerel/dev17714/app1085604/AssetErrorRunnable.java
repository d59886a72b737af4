package com.ixlerel.dev17714.app1085604;

final class AssetErrorRunnable implements Runnable {
    final Audioplayer_1608749277_cb2eec4609 this$0;
    final AudioItem val$item;

    AssetErrorRunnable(Audioplayer_1608749277_cb2eec4609 this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    /**
     * Used when no track info is available. Every field except title and description is blanked.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
