/*
 * Reports a failed track info request. run removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, leaving every track info field and showingTrackInfo as they
 * were.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608750425_2d12c52bc5_TrackInfoFailureRunnable
    implements Runnable
{

    Audioplayer_1608750425_2d12c52bc5_TrackInfoFailureRunnable(Audioplayer_1608750425_2d12c52bc5 activity)
    {
        audioplayer = activity;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed before the failure toast appears.
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1608750425_2d12c52bc5 audioplayer;
}
