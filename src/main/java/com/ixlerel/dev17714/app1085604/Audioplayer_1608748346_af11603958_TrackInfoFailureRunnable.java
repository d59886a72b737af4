/*
 * Removes dialog 3 and shows the unable_to_get_track_info text as a long toast. It leaves
 * trackInfoTask, trackInfoItem and the display fields as they were, and opens no dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608748346_af11603958_TrackInfoFailureRunnable implements Runnable {
    
    Audioplayer_1608748346_af11603958_TrackInfoFailureRunnable(Audioplayer_1608748346_af11603958 audioplayer) {
        super();
        this.audioplayer = audioplayer;
    }
    final Audioplayer_1608748346_af11603958 audioplayer;

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
