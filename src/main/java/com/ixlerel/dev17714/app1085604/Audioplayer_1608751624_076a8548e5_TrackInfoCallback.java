/*
 * Copies a lookup result and its AudioItem's title and description into the
 * Audioplayer_1608751624_076a8548e5 screen's fields, then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751624_076a8548e5_TrackInfoCallback implements TrackInfoCallback {
	
	Audioplayer_1608751624_076a8548e5_TrackInfoCallback(
			Audioplayer_1608751624_076a8548e5 owner, AudioItem detailItem) {
		this.owner = owner;
		this.item = detailItem;
	}
	final Audioplayer_1608751624_076a8548e5 owner;
	final AudioItem item;
	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		// On this screen the task and item fields are metadataTask and pendingTrack; both are
		// cleared before any info field is written.
		owner.metadataTask = null;
		owner.pendingTrack = null;
		owner.trackInfoTitle = item.title;
        // Without info, artist, album and year are set to empty strings so values from an earlier
        // track do not remain.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast is blanked on both branches, and scroll is reset to 0 so the previous value is
        // not kept.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
	}
}
