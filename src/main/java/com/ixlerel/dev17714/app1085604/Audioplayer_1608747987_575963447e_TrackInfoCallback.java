/*
 * Copies a finished track-info result for one audio item into the player's shared track-info
 * fields, then replaces dialog 3 with dialog 2. The title and description always come from the
 * item. Only artist, album and year come from the result, and trackInfoShoutcast is always
 * blanked. The player's references to the lookup task and item are nulled before any field is
 * written.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608747987_575963447e_TrackInfoCallback implements TrackInfoCallback
{

    final Audioplayer_1608747987_575963447e audioPlayer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audioPlayer.removeDialog(3);
        audioPlayer.trackInfoTask = null;
        audioPlayer.trackInfoItem = null;
        audioPlayer.trackInfoTitle = item.title;
        // A null trackInfo leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null)
        {
            audioPlayer.trackInfoArtist = trackInfo.artist;
            audioPlayer.trackInfoAlbum = trackInfo.album;
            audioPlayer.trackInfoYear = trackInfo.year;
        } else
        {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        // Reset on every result, so a scroll value left by an earlier item is never reused.
        audioPlayer.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so any code that runs while the dialog is created
        // or prepared already sees it as true.
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }

    Audioplayer_1608747987_575963447e_TrackInfoCallback(Audioplayer_1608747987_575963447e player, AudioItem audioitem)
    {
        audioPlayer = player;
        item = audioitem;
    }
}
