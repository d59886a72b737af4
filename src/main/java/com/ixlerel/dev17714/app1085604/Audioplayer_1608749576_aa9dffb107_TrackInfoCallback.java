package com.ixlerel.dev17714.app1085604;

/**
 * Fills the owner's info fields for one item from the retrieved metadata, then closes dialog 3 and
 * shows dialog 2.
 */
final class Audioplayer_1608749576_aa9dffb107_TrackInfoCallback implements TrackInfoCallback {
	Audioplayer_1608749576_aa9dffb107_TrackInfoCallback(Audioplayer_1608749576_aa9dffb107 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;
	final Audioplayer_1608749576_aa9dffb107 owner;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.gettingTrackInfo = null;
		owner.trackInfoTitle = item.title;
		// Without metadata, artist, album and year become empty strings rather than null. The
		// stream-status field is always blank, and title and description always come from the item.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
