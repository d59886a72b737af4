/*
 * Listens for a metadata lookup on one AudioItem. It hands a successful result to the activity's
 * onTrackInfoLoaded together with that item, and on some errors records the error message in the
 * activity.
 */
package com.ixlerel.dev17714.app1085604;

final class ItemTrackLookupListener
    implements MetadataFetchTask.TrackLookupListener {


    final Audioplayer_1608748785_71f7834e4f activity;
    final AudioItem item;

    ItemTrackLookupListener(Audioplayer_1608748785_71f7834e4f activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata trackmetadata)
    {
        activity.onTrackInfoLoaded(item, trackmetadata);
    }

    @Override
    public final void onError(String errorMessage, int errorTypeId)
    {
        // Only error types -3 and -1 store the message in lastBadHtml. Every other error type is
        // ignored here.
        if (errorTypeId == -3 || errorTypeId == -1) {
            activity.lastBadHtml = errorMessage;
        }
    }
}
