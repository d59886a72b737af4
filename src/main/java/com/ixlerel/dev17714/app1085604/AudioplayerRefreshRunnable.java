/*
 * Runnable that moves the given activity from dialog 3 to dialog 2 after resetting its track-info
 * state, which it fills only from the item's title and description.
 */
package com.ixlerel.dev17714.app1085604;

final class AudioplayerRefreshRunnable
    implements Runnable
{

    final Audioplayer_1608750311_e1bdb4ffa7 activity;
    final AudioItem item;

    AudioplayerRefreshRunnable(Audioplayer_1608750311_e1bdb4ffa7 audioplayer_1608750311_e1bdb4ffa7, AudioItem audioitem)
    {
        activity = audioplayer_1608750311_e1bdb4ffa7;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are blanked so no value from an earlier track stays
        // visible, because this path has only the item's own title and description.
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
