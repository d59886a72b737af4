/*
 * Removes dialog 3 and shows the unable_to_get_track_info text as a long toast. Unlike the success
 * paths, it does not clear trackInfoTask or trackInfoItem, does not touch the trackInfo fields and
 * does not open dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608747987_575963447e_TrackInfoFailureRunnable implements Runnable
{

    final Audioplayer_1608747987_575963447e audioPlayer;

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        // Closes dialog 3 first.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1608747987_575963447e_TrackInfoFailureRunnable(Audioplayer_1608747987_575963447e player)
    {
        audioPlayer = player;
    }
}
