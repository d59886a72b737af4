/*
 * Reports a failed track-info lookup. It discards dialog 3 and shows the unable_to_get_track_info
 * text as a long toast, leaving every track-info field and showingTrackInfo as they were.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608748718_8eaef7c6eb_TrackInfoFailureRunnable implements Runnable {
    final Audioplayer_1608748718_8eaef7c6eb audioplayer;

    Audioplayer_1608748718_8eaef7c6eb_TrackInfoFailureRunnable(Audioplayer_1608748718_8eaef7c6eb audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
