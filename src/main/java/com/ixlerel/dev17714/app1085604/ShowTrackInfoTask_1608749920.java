/*
 * Runnable that swaps the owner's dialog 3 for dialog 2, the track-info dialog. It fills the
 * owner's info fields from the item's title and description, with the other tags blank, and resets
 * the scroll to the top.
 */
package com.ixlerel.dev17714.app1085604;

final class ShowTrackInfoTask_1608749920 implements Runnable 
{
	private final Audioplayer_1608749920_efa051ce87 owner;
	private final AudioItem item;
	
	ShowTrackInfoTask_1608749920(Audioplayer_1608749920_efa051ce87 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		// The running task and pending item are dropped before the dialog opens.
		owner.trackInfoTask = null;
		owner.pendingInfoItem = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
