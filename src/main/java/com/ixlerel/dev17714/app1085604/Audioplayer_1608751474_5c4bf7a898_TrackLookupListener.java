/*
 * Returns a metadata lookup for one item to the audioplayer: a result is passed with that item to
 * showTrackInfo, and an error may record its source label in lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751474_5c4bf7a898_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608751474_5c4bf7a898 audioplayer;
    final AudioItem item;

    Audioplayer_1608751474_5c4bf7a898_TrackLookupListener(Audioplayer_1608751474_5c4bf7a898 audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    @Override public final void onResult(TrackMetadata result) {
        // The item comes from construction, so each listener serves exactly one item.
        audioplayer.showTrackInfo(item, result);
    }

    /**
     * Only results -3 and -1 record the source label; any other result leaves lastBadHtml
     * unchanged.
     */
    @Override public final void onError(String sourceLabel, int result) {
        if (result == -3 || result == -1) {
            audioplayer.lastBadHtml = sourceLabel;
        }
    }
}
