package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608749161_bc34d0f852_TrackInfoFailureRunnable implements Runnable
{
    final Audioplayer_1608749161_bc34d0f852 audioplayer;

    Audioplayer_1608749161_bc34d0f852_TrackInfoFailureRunnable(Audioplayer_1608749161_bc34d0f852 audioplayer1)
    {
        audioplayer = audioplayer1;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first so it does not stay up after the failure.
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
