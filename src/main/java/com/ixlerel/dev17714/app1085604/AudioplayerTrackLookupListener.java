/*
 * Routes a MetadataFetchTask lookup for one AudioItem back to outer: a result goes to
 * showTrackInfo together with the item. An error message is stored in lastBadHtml only for status
 * -1 or -3.
 */
package com.ixlerel.dev17714.app1085604;

final class AudioplayerTrackLookupListener implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608747796_43d4e0243f outer;
    final AudioItem item;

    AudioplayerTrackLookupListener(
        Audioplayer_1608747796_43d4e0243f activity, 
        AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackMetadata loadresult)
    {
        outer.showTrackInfo(item, loadresult);
    }

    @Override
    public final void onError(String message, int status)
    {
        // Any other status is dropped with no effect.
        if (status == -3 || status == -1)
        {
            outer.lastBadHtml = message;
        }
    }
}
