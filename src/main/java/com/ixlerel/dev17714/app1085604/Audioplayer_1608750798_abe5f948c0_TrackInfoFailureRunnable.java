/*
 * Removes dialog 3 from the outer screen and shows a long toast with the unable_to_get_track_info
 * text, the screen serving as the toast's context.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608750798_abe5f948c0_TrackInfoFailureRunnable implements Runnable {
			final Audioplayer_1608750798_abe5f948c0 outer;

			Audioplayer_1608750798_abe5f948c0_TrackInfoFailureRunnable(Audioplayer_1608750798_abe5f948c0 activity) {
				outer = activity;
			}
			
			@Override
			public void run() {
				outer.removeDialog(3); // Loading dialog
				
				Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
			}
}
