/*
 * Holds nothing but outer, so every failure is reported the same way: dialog 3 goes away and a
 * long toast with the unable_to_get_track_info text appears.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class AudioplayerTrackFailedRunnable implements Runnable {
    final Audioplayer_1608747796_43d4e0243f outer;

    AudioplayerTrackFailedRunnable(
        Audioplayer_1608747796_43d4e0243f activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Closes dialog 3 and shows a toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
