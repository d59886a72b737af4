/*
 * Closes dialog 3 first and nulls trackInfoTask and trackInfoItem so the pending lookup is
 * dropped. Only then fills the info fields and opens dialog 2, once every field is set.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Shows dialog 2 with only the item's own title and description. All lookup fields are left empty.
 */
final class Audioplayer_1608750204_898994ade6_TrackInfoRunnable implements Runnable {
	Audioplayer_1608750204_898994ade6_TrackInfoRunnable(Audioplayer_1608750204_898994ade6 player, com.ixlerel.dev17714.app1085604.AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	final Audioplayer_1608750204_898994ade6 player;
	final com.ixlerel.dev17714.app1085604.AudioItem item;
	@Override
	public final void run() {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.trackInfoItem = null;
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// Reset to 0 on every showing, before showingTrackInfo is raised and dialog 2 is shown.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
