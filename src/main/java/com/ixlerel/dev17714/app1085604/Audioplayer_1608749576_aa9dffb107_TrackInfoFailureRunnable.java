/*
 * Discards dialog 3 on the owner screen and shows a long unable_to_get_track_info toast. No other
 * owner state changes.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608749576_aa9dffb107_TrackInfoFailureRunnable implements Runnable {

	final Audioplayer_1608749576_aa9dffb107 owner;

	Audioplayer_1608749576_aa9dffb107_TrackInfoFailureRunnable(Audioplayer_1608749576_aa9dffb107 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
