package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608749684_47a9909980_TrackInfoFailureRunnable implements Runnable
{
	final Audioplayer_1608749684_47a9909980 audioplayer;
	
	Audioplayer_1608749684_47a9909980_TrackInfoFailureRunnable(Audioplayer_1608749684_47a9909980 audioplayer)
	{
		this.audioplayer= audioplayer;
	}

	// This happens when retrieving the track info failed
	@Override
	public final void run()
	{
		// Remove the "retrieving" dialog
		audioplayer.removeDialog(3);

        // No track info fields change and dialog 2 is not shown. Only this toast appears.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
