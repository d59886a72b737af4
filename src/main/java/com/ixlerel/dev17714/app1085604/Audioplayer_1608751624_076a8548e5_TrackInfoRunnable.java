/*
 * Shows dialog 2 for one AudioItem on the Audioplayer_1608751624_076a8548e5 screen using only its
 * title and description; every other info field is blanked.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751624_076a8548e5_TrackInfoRunnable implements Runnable {
	
	Audioplayer_1608751624_076a8548e5_TrackInfoRunnable(
			Audioplayer_1608751624_076a8548e5 owner, AudioItem detailItem) {
		this.owner = owner;
		this.item = detailItem;
	}
	final Audioplayer_1608751624_076a8548e5 owner;
	final AudioItem item;
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.metadataTask = null;
		// metadataTask and pendingTrack are cleared first, as in this screen's callback.
		owner.pendingTrack = null;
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
