package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608747987_575963447e$16 implements TrackInfoLoader.AudioSourceListener
{

    final Audioplayer_1608747987_575963447e audioPlayer;
    final AudioItem item;

    @Override
    public final void onLoaded(LoadResult result)
    {
        Audioplayer_1608747987_575963447e.access$2900(audioPlayer, item, result);
    }

    @Override
    public final void onMessage(String message, int code)
    {
        // Only codes -3 and -1 store the message as the player's error text. Other codes are
        // ignored.
        if ((code == -3) || (code == -1))
            audioPlayer.errorMessage = message;
    }

    Audioplayer_1608747987_575963447e$16(Audioplayer_1608747987_575963447e player, AudioItem audioitem)
    {
        audioPlayer = player;
        item = audioitem;
    }
}
