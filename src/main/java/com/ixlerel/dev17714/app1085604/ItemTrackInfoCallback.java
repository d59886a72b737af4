/*
 * Receives the result of a track-info lookup for one AudioItem and copies it into the activity's
 * track-info fields. It then closes dialog 3 and shows dialog 2. It clears the activity's pending
 * task and item first, so a finished lookup is no longer treated as outstanding.
 */
package com.ixlerel.dev17714.app1085604;

final class ItemTrackInfoCallback
    implements TrackInfoCallback
{

    final Audioplayer_1608748785_71f7834e4f activity;
    final AudioItem item;

    ItemTrackInfoCallback(Audioplayer_1608748785_71f7834e4f activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // With no TrackInfo, artist, album and year are set to empty strings rather than left as
        // they were. Title and description always come from the item.
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The scroll position is reset so dialog 2 opens at the top for the new item.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
