package com.ixlerel.dev17714.app1085604;

/**
 * Passes track lookup results for one item to the activity.
 */
final class AudioplayerTrackLookupListener implements TrackInfoLoader.TrackLookupListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerTrackLookupListener(
        AudioplayerActivity activity, 
        AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onLoadResult(LoadResult loadresult)
    {
        outer.onTrackLookupResult(item, loadresult);
    }

    @Override
    public final void onStatusChanged(String message, int status)
    {
        // Only statuses -3 and -1 store the message on the activity; all other statuses are
        // ignored.
        if (status == -3 || status == -1)
        {
            outer.lookupStatusMessage = message;
        }
    }
}
