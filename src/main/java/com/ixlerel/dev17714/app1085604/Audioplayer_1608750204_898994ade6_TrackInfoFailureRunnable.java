/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the player
 * as the toast's context.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608750204_898994ade6_TrackInfoFailureRunnable implements Runnable {
	Audioplayer_1608750204_898994ade6_TrackInfoFailureRunnable(Audioplayer_1608750204_898994ade6 player) {
		super();
		this.player = player;
	}
	final Audioplayer_1608750204_898994ade6 player;
	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
