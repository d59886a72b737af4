/*
 * Passes a metadata lookup's outcome for one item to the owning screen. A result goes to
 * showTrackInfo together with that item, while an error is only recorded.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Forwards track loading events to the player.
 */
final class TrackLoadListener_1608748610 implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608748610_b4ae8b06d1 owner;
    final AudioItem item;

    TrackLoadListener_1608748610(Audioplayer_1608748610_b4ae8b06d1 outer, AudioItem item) {
        this.owner = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata loadResult) {
        owner.showTrackInfo(item, loadResult);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only codes -3 and -1 store their message, which overwrites any earlier one in
        // lastBadHtml. Any other code is dropped.
        if (errorCode == -3
            || errorCode == -1) {
            owner.lastBadHtml = errorMessage;
        }
    }
}
