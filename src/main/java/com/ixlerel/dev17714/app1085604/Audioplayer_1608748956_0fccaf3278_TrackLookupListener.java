/*
 * Connects one metadata lookup to the owning screen. A result is passed, with the item given at
 * construction, to owner.showTrackInfo. An error can only change owner.lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748956_0fccaf3278_TrackLookupListener
    implements MetadataFetchTask.TrackLookupListener
{
    final Audioplayer_1608748956_0fccaf3278 owner;
    final AudioItem item;

    Audioplayer_1608748956_0fccaf3278_TrackLookupListener(Audioplayer_1608748956_0fccaf3278 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata loadResult)
    {
        owner.showTrackInfo(item, loadResult);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        // Keep the response only for these two error codes
        if (errorCode == -3 ||
            errorCode == -1)
        {
            owner.lastBadHtml = html;
        }
    }
}
