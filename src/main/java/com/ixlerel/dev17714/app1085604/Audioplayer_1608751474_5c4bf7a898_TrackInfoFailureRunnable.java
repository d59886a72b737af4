/*
 * Unlike the callback and the plain runnable for this screen, it writes no trackInfo field, does
 * not clear trackInfoTask and does not set showingTrackInfo; the screen only loses dialog 3 and
 * gains the toast.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608751474_5c4bf7a898_TrackInfoFailureRunnable implements Runnable {
    final Audioplayer_1608751474_5c4bf7a898 audioplayer;

    Audioplayer_1608751474_5c4bf7a898_TrackInfoFailureRunnable(Audioplayer_1608751474_5c4bf7a898 audioplayer) {
        this.audioplayer = audioplayer;
    }

    /**
     * Dismisses dialog 3 and shows a long toast.
     */
    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
