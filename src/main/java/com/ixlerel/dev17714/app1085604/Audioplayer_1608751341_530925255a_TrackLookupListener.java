/*
 * Returns a metadata lookup for one item to the owner: onResult passes the result and the item to
 * showTrackInfo, and onError may keep its message in lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751341_530925255a_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {

    final Audioplayer_1608751341_530925255a owner;
    final AudioItem item;

    Audioplayer_1608751341_530925255a_TrackLookupListener(Audioplayer_1608751341_530925255a audioplayer, AudioItem audioitem) {

        super();
        owner = audioplayer;
        item = audioitem;
    }
    
    @Override
    public final void onResult(TrackMetadata result) {

        owner.showTrackInfo(item, result);
    }
    
    @Override
    public final void onError(String message, int code) {

        // Only -3 and -1 store the message; for example, code 0 leaves the earlier value.
        if (code == -3 || code == -1) {
            owner.lastBadHtml = message;
        }
    }
}
