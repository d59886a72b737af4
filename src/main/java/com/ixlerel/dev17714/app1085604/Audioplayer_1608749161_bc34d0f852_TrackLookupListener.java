/*
 * Routes one metadata lookup back to its player. A result goes with the stored item to
 * showTrackInfo. An error stores its text in lastBadHtml only for codes -3 and -1; any other code
 * has no effect.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749161_bc34d0f852_TrackLookupListener
    implements MetadataFetchTask.TrackLookupListener
{
    final Audioplayer_1608749161_bc34d0f852 audioplayer;
    final AudioItem item;

    Audioplayer_1608749161_bc34d0f852_TrackLookupListener(Audioplayer_1608749161_bc34d0f852 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackMetadata loadresult)
    {
        audioplayer.showTrackInfo(item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            audioplayer.lastBadHtml = s;
    }
}
