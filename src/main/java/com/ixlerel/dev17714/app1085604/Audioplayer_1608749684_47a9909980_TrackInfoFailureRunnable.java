package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608749684_47a9909980_TrackInfoFailureRunnable implements Runnable
{
	final Audioplayer_1608749684_47a9909980 this$0;
	
	Audioplayer_1608749684_47a9909980_TrackInfoFailureRunnable(Audioplayer_1608749684_47a9909980 this$0)
	{
		this.this$0= this$0;
	}

	// This happens when retrieving the track info failed
	@Override
	public final void run()
	{
		// Remove the "retrieving" dialog
		this$0.removeDialog(3);

        // No track info fields change and dialog 2 is not shown. Only this toast appears.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
