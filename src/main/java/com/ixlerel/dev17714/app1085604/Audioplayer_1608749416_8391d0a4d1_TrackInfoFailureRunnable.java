package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

/**
 * Drops dialog 3 and reports failure with a toast. No info dialog is shown and showingTrackInfo is
 * unchanged.
 */
final class Audioplayer_1608749416_8391d0a4d1_TrackInfoFailureRunnable implements Runnable
{
	final Audioplayer_1608749416_8391d0a4d1 outer;
	
	Audioplayer_1608749416_8391d0a4d1_TrackInfoFailureRunnable(final Audioplayer_1608749416_8391d0a4d1 parent)
	{
		outer = parent;
	}
	
	@Override
	public final void run ()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
