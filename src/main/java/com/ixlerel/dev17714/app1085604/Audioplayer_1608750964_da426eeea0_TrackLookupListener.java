/*
 * Returns a metadata lookup for one item to the audioplayer: a result goes with audioItem to
 * showTrackInfo, and an error may store its message in lastBad7Html.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750964_da426eeea0_TrackLookupListener implements MetadataFetchTask.TrackLookupListener
{
    final Audioplayer_1608750964_da426eeea0 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1608750964_da426eeea0_TrackLookupListener(Audioplayer_1608750964_da426eeea0 audioplayer_1608750964_da426eeea0, AudioItem audioitem)
    {
        audioplayer = audioplayer_1608750964_da426eeea0;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(TrackMetadata loadresult)
    {
        audioplayer.showTrackInfo(audioItem, loadresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 are stored; any other code, such as -2, keeps the earlier
        // lastBad7Html.
        if (code == -3 || code == -1)
        {
            audioplayer.lastBad7Html = message;
        }
    }
}
