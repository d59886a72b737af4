package com.ixlerel.dev17714.app1085604;

/**
 * Passes a finished lookup for this audio item to showTrackInfo and keeps the tag for some failures.
 */
final class Audioplayer_1608748346_af11603958_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
    
    Audioplayer_1608748346_af11603958_TrackLookupListener(Audioplayer_1608748346_af11603958 audioplayer, AudioItem audioItem) {
        super();
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }
    final Audioplayer_1608748346_af11603958 audioplayer;
    final AudioItem audioItem;

    @Override
    public final void onResult(TrackMetadata trackMetadata) {
        audioplayer.showTrackInfo(audioItem, trackMetadata);
    }

    @Override
    public final void onError(String tag, int errorCode) {
        // Only codes -3 and -1 store the tag. Other failures are ignored.
        if (errorCode == -3 || errorCode == -1) {
            audioplayer.lastBadHtml = tag;
        }
    }
}
