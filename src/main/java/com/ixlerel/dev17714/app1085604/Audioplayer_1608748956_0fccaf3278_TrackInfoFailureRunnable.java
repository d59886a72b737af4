/*
 * Handles a failed track-info lookup on the owning screen. It discards dialog 3 and then shows the
 * unable_to_get_track_info text as a long toast. No track-info field, flag or dialog 2 is touched.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608748956_0fccaf3278_TrackInfoFailureRunnable
    implements Runnable
{
    final Audioplayer_1608748956_0fccaf3278 owner;

    Audioplayer_1608748956_0fccaf3278_TrackInfoFailureRunnable(Audioplayer_1608748956_0fccaf3278 audioPlayer)
    {
        this.owner = audioPlayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);

        // Notify user that no track info is available
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
