/*
 * Closes dialog 3 and shows a long toast, leaving every info field and showingTrackInfo as they
 * were.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608750105_77675615eb_TrackInfoFailureRunnable implements Runnable
{
    /**
     * Used both to remove the dialog and as the toast's context.
     */
    final Audioplayer_1608750105_77675615eb audioplayer;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }

    Audioplayer_1608750105_77675615eb_TrackInfoFailureRunnable(Audioplayer_1608750105_77675615eb audioplayer)
    {
        this.audioplayer = audioplayer;
    }
}
