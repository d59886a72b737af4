package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608747987_575963447e$17 implements TrackInfoCallback
{

    final Audioplayer_1608747987_575963447e audioPlayer;
    final AudioItem item;

    /**
     * Closes dialog 3 and fills the player's track fields from the item and trackInfo. It then
     * marks them ready and shows dialog 2.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audioPlayer.removeDialog(3);
        Audioplayer_1608747987_575963447e.access$4500(audioPlayer);
        audioPlayer.itemTitle = item.title;
        // A null trackInfo leaves artist, album and genre as empty strings rather than null.
        if (trackInfo != null)
        {
            audioPlayer.trackArtist = trackInfo.artist;
            audioPlayer.trackAlbum = trackInfo.album;
            audioPlayer.trackGenre = trackInfo.genre;
        } else
        {
            audioPlayer.trackArtist = "";
            audioPlayer.trackAlbum = "";
            audioPlayer.trackGenre = "";
        }
        audioPlayer.trackComment = "";
        audioPlayer.itemDescription = item.description;
        Audioplayer_1608747987_575963447e.access$4300(audioPlayer);
        audioPlayer.trackInfoReady = true;
        Audioplayer_1608747987_575963447e.access$4700(audioPlayer);
        audioPlayer.showDialog(2);
    }

    Audioplayer_1608747987_575963447e$17(Audioplayer_1608747987_575963447e player, AudioItem audioitem)
    {
        audioPlayer = player;
        item = audioitem;
    }
}
