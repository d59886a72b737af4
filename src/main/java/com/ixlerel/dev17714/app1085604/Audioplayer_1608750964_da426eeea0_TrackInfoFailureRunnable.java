/*
 * Handles a failed lookup for this screen. It holds only the activity, which serves as both the
 * dialog owner and the toast's context, and it changes no track info field or showingTrackInfo.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608750964_da426eeea0_TrackInfoFailureRunnable implements Runnable
{
    final Audioplayer_1608750964_da426eeea0 audioplayer;

    Audioplayer_1608750964_da426eeea0_TrackInfoFailureRunnable(Audioplayer_1608750964_da426eeea0 audioplayer_1608750964_da426eeea0)
    {
        audioplayer = audioplayer_1608750964_da426eeea0;
    }

    /**
     * Removes dialog 3 and shows a long toast instead of track info.
     */
    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
