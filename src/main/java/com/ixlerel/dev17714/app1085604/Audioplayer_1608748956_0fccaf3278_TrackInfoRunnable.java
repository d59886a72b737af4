/*
 * Shows dialog 2 for one item with no looked-up metadata. Dialog 3 is removed and the task and
 * item references are nulled first. The title and description come from the item. Artist, album,
 * year and trackInfoShoutcast are set to empty strings, so no value from an earlier lookup stays
 * visible.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748956_0fccaf3278_TrackInfoRunnable
    implements Runnable
{
    final Audioplayer_1608748956_0fccaf3278 owner;
    final AudioItem item;

    Audioplayer_1608748956_0fccaf3278_TrackInfoRunnable(Audioplayer_1608748956_0fccaf3278 audioPlayer, AudioItem item)
    {
        this.owner = audioPlayer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);

        // Display only the item's own title and description
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Reset here as well, so the dialog does not reuse the scroll value left by a previous
        // item.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
