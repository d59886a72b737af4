/*
 * Shows dialog 2 for one AudioItem using only the item's own title and description. It follows the
 * same steps as ItemTrackInfoCallback, but artist, album, year and shoutcast are all set to empty
 * strings. It also closes dialog 3 and clears the activity's pending task and item.
 */
package com.ixlerel.dev17714.app1085604;

final class ItemTrackInfoRunnable
    implements Runnable
{

    final Audioplayer_1608748785_71f7834e4f activity;
    final AudioItem item;

    ItemTrackInfoRunnable(Audioplayer_1608748785_71f7834e4f activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
