/*
 * Runnable that removes dialog 3 from its owner and shows a long toast saying the track
 * information could not be obtained.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1608748610_b4ae8b06d1 owner;

    TrackInfoErrorTask(Audioplayer_1608748610_b4ae8b06d1 outer) {
        this.owner = outer;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
