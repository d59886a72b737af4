/*
 * Handles a failed lookup by discarding dialog 3 and showing a long unable_to_get_track_info
 * toast. No track-info field or flag changes.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608749778_4c391f005a_TrackInfoFailureRunnable implements Runnable {
    final Audioplayer_1608749778_4c391f005a activity;

    Audioplayer_1608749778_4c391f005a_TrackInfoFailureRunnable(Audioplayer_1608749778_4c391f005a activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
