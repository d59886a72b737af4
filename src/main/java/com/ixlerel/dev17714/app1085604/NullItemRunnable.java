/*
 * Given a player screen, it closes that screen's dialog 3 and shows the unable_to_get_track_info
 * text as a long toast.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class NullItemRunnable implements Runnable {
    final Audioplayer_1608749277_cb2eec4609 audioplayer;

    NullItemRunnable(Audioplayer_1608749277_cb2eec4609 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
