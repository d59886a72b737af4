package com.ixlerel.dev17714.app1085604;

final class TrackLookupCallback implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608749277_cb2eec4609 this$0;
    final AudioItem val$item;

    TrackLookupCallback(Audioplayer_1608749277_cb2eec4609 this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onResult(TrackMetadata trackMetadata) {
        // Passes the loaded metadata on together with the item captured when the lookup began.
        this.this$0.showTrackInfo(val$item, trackMetadata);
    }

    @Override
    public final void onError(String trackTitle, int code) {
        // Only codes -3 and -1 record the title. Every other code is ignored.
        if (code == -3 || code == -1) {
            this$0.lastBadHtml = trackTitle;
        }
    }
}
