package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748718_8eaef7c6eb_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608748718_8eaef7c6eb this$0;
    final AudioItem val$item;

    Audioplayer_1608748718_8eaef7c6eb_TrackLookupListener(Audioplayer_1608748718_8eaef7c6eb audioplayer,
                                         final AudioItem val$item) {
        this.this$0 = audioplayer;
        this.val$item = val$item;
    }

    @Override
    public void onResult(final TrackMetadata trackMetadata) {
        this.this$0.showTrackInfo(this.val$item, trackMetadata);
    }

    @Override
    public void onError(final String s, final int n) {
        // Only codes -3 and -1 store the text. All other codes are ignored.
        if (n == -3 || n == -1) {
            this.this$0.lastTrackInfoHtml = s;
        }
    }
}
