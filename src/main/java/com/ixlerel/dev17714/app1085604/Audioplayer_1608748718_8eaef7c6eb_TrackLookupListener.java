/*
 * Holds one item and its player so that the outcome of a MetadataFetchTask lookup for that item
 * goes back to the player. A result goes to showTrackInfo, and the text from some errors is kept
 * in lastTrackInfoHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748718_8eaef7c6eb_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608748718_8eaef7c6eb audioplayer;
    final AudioItem item;

    Audioplayer_1608748718_8eaef7c6eb_TrackLookupListener(Audioplayer_1608748718_8eaef7c6eb audioplayer,
                                         final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public void onResult(final TrackMetadata trackMetadata) {
        // The metadata is passed on as received, with no null check here, together with the item
        // stored at construction.
        this.audioplayer.showTrackInfo(this.item, trackMetadata);
    }

    @Override
    public void onError(final String s, final int n) {
        // Only codes -3 and -1 store the text. All other codes are ignored.
        if (n == -3 || n == -1) {
            this.audioplayer.lastTrackInfoHtml = s;
        }
    }
}
