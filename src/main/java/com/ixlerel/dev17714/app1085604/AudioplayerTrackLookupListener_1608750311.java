/*
 * Receives the outcome of one metadata lookup for a fixed audio item. A result goes, together with
 * that item, to the activity's showTrackInfo. An error may leave its text in the activity's
 * lastBadHtml; nothing else changes.
 */
package com.ixlerel.dev17714.app1085604;

final class AudioplayerTrackLookupListener_1608750311 implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608750311_e1bdb4ffa7 activity;
    final AudioItem item;

    AudioplayerTrackLookupListener_1608750311(Audioplayer_1608750311_e1bdb4ffa7 audioplayer_1608750311_e1bdb4ffa7, AudioItem audioitem)
    {
        activity = audioplayer_1608750311_e1bdb4ffa7;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackMetadata trackmetadata)
    {
        activity.showTrackInfo(item, trackmetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 are kept in lastBadHtml. All other codes are dropped.
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }
}
