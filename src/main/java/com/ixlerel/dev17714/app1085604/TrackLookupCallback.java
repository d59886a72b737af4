/*
 * Passes a metadata lookup result to the player: a result is shown for the item given at
 * construction, error codes -3 and -1 store the title in the player's lastBadHtml field, and any
 * other code is ignored.
 */
package com.ixlerel.dev17714.app1085604;

final class TrackLookupCallback implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608749277_cb2eec4609 audioplayer;
    final AudioItem item;

    TrackLookupCallback(Audioplayer_1608749277_cb2eec4609 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata trackMetadata) {
        this.audioplayer.showTrackInfo(item, trackMetadata);
    }

    @Override
    public final void onError(String trackTitle, int code) {
        if (code == -3 || code == -1) {
            audioplayer.lastBadHtml = trackTitle;
        }
    }
}
