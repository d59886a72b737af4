package com.ixlerel.dev17714.app1085604;

/**
 * This listener is bound to one item, and found metadata goes to the activity together with that
 * item.
 */
final class Audioplayer_1608750425_2d12c52bc5_TrackLookupListener
    implements MetadataFetchTask.TrackLookupListener
{

    Audioplayer_1608750425_2d12c52bc5_TrackLookupListener(Audioplayer_1608750425_2d12c52bc5 activity, AudioItem aitem)
    {
        audioplayer = activity;
        item = aitem;
    }

    @Override
    public final void onResult(TrackMetadata metadata)
    {
        audioplayer.showTrackInfo(item, metadata);
    }

    /**
     * Other error codes leave lastBadHtml unchanged, so any earlier URL is kept.
     */
    @Override
    public final void onError(String requestUrl, int errorCode)
    {
        // Remember the request URL only for these error codes
        if (errorCode == -3 || errorCode == -1)
            audioplayer.lastBadHtml = requestUrl;
    }

    final Audioplayer_1608750425_2d12c52bc5 audioplayer;
    final AudioItem item;
}
