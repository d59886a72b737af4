/*
 * Receives the outcome of a metadata lookup for one item: a result goes with that item to the
 * audioplayer's fetchTrackInfo, and an error may record its text in lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750105_77675615eb_TrackLookupListener implements MetadataFetchTask.TrackLookupListener
{
    final Audioplayer_1608750105_77675615eb audioplayer;
    final AudioItem item;

    @Override
    public final void onResult(TrackMetadata metadata)
    {
        audioplayer.fetchTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -1 and -3 are kept; for example -2 leaves lastBadHtml as it was.
        if (i == -1 || i == -3)
            audioplayer.lastBadHtml = s;
    }

    Audioplayer_1608750105_77675615eb_TrackLookupListener(Audioplayer_1608750105_77675615eb audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }
}
