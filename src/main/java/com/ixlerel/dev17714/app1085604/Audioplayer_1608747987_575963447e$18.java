package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608747987_575963447e$18 implements Runnable
{

    final Audioplayer_1608747987_575963447e audioPlayer;
    final AudioItem item;

    /**
     * Same steps as the track-info callback but with no track data, so artist, album, genre and
     * comment are all empty. Here access$4700 runs before trackInfoReady is set.
     */
    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        Audioplayer_1608747987_575963447e.access$4500(audioPlayer);
        Audioplayer_1608747987_575963447e.access$4700(audioPlayer);
        audioPlayer.itemTitle = item.title;
        audioPlayer.trackArtist = "";
        audioPlayer.trackAlbum = "";
        audioPlayer.trackGenre = "";
        audioPlayer.trackComment = "";
        audioPlayer.itemDescription = item.description;
        Audioplayer_1608747987_575963447e.access$4300(audioPlayer);
        audioPlayer.trackInfoReady = true;
        audioPlayer.showDialog(2);
    }

    Audioplayer_1608747987_575963447e$18(Audioplayer_1608747987_575963447e player, AudioItem audioitem)
    {
        audioPlayer = player;
        item = audioitem;
    }
}
