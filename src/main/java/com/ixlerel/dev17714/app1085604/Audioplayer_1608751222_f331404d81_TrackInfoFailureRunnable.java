/*
 * Removes dialog 3 from the outer screen and shows a long toast with the unable_to_get_track_info
 * text, using that screen as the toast's context.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608751222_f331404d81_TrackInfoFailureRunnable
	implements Runnable
{
	final Audioplayer_1608751222_f331404d81 outer;
	
	Audioplayer_1608751222_f331404d81_TrackInfoFailureRunnable(Audioplayer_1608751222_f331404d81 audioplayer_1608751222_f331404d)
	{
		outer = audioplayer_1608751222_f331404d;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
