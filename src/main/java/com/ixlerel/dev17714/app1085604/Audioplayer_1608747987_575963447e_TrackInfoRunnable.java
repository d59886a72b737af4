/*
 * Opens dialog 2 for one item with no lookup data. Dialog 3 is removed first, then the
 * pending-lookup fields are cleared, then the display fields are set, and dialog 2 is shown last.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608747987_575963447e_TrackInfoRunnable implements Runnable
{

    final Audioplayer_1608747987_575963447e audioPlayer;
    final AudioItem item;

    /**
     * Same steps as the track-info callback but with no track data, so artist, album, year and
     * shoutcast are all empty.
     */
    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        // Clearing the task and the item leaves the player with no lookup in progress for this
        // item.
        audioPlayer.trackInfoTask = null;
        audioPlayer.trackInfoItem = null;
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        // The scroll offset is reset so dialog 2 does not reuse the offset from an earlier track.
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }

    Audioplayer_1608747987_575963447e_TrackInfoRunnable(Audioplayer_1608747987_575963447e player, AudioItem audioitem)
    {
        audioPlayer = player;
        item = audioitem;
    }
}
