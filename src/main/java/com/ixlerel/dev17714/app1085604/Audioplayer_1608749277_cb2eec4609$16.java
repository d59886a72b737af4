package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749277_cb2eec4609$16 implements TrackMetadataLoader.TrackLookupListener {
    final Audioplayer_1608749277_cb2eec4609 this$0;
    final AudioItem val$item;

    Audioplayer_1608749277_cb2eec4609$16(Audioplayer_1608749277_cb2eec4609 this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackMetadata trackMetadata) {
        // Passes the loaded metadata on together with the item captured when the lookup began.
        Audioplayer_1608749277_cb2eec4609.access$2900(this.this$0, val$item, trackMetadata);
    }

    @Override
    public final void onLookupError(String trackTitle, int code) {
        // Only codes -3 and -1 record the title. Every other code is ignored.
        if (code == -3 || code == -1) {
            this$0.lastBadHtml = trackTitle;
        }
    }
}
