/*
 * Runnable that closes the owner's dialog 3 and shows a long toast saying the track info could not
 * be got.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class TrackInfoErrorTask_1608749920 implements Runnable 
{
	private final Audioplayer_1608749920_efa051ce87 owner;
	
	TrackInfoErrorTask_1608749920(Audioplayer_1608749920_efa051ce87 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
