/*
 * Closes dialog 3 on the Audioplayer_1608751624_076a8548e5 screen and shows
 * unable_to_get_track_info as a long toast, without touching metadataTask, pendingTrack or any
 * trackInfo field.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608751624_076a8548e5_TrackInfoFailureRunnable implements
		Runnable {
	
	Audioplayer_1608751624_076a8548e5_TrackInfoFailureRunnable(
			Audioplayer_1608751624_076a8548e5 owner) {
		this.owner = owner;
	}
	final Audioplayer_1608751624_076a8548e5 owner;
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
