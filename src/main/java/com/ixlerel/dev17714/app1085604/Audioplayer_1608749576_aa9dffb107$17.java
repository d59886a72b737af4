package com.ixlerel.dev17714.app1085604;

/**
 * Fills the owner's info fields for one item from the retrieved metadata, then closes dialog 3 and
 * shows dialog 2.
 */
final class Audioplayer_1608749576_aa9dffb107$17 implements TrackInfoCallback {
	Audioplayer_1608749576_aa9dffb107$17(Audioplayer_1608749576_aa9dffb107 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;
	final Audioplayer_1608749576_aa9dffb107 owner;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1608749576_aa9dffb107.access$4500(owner);
		owner.infoTitle = item.title;
		// Without metadata, artist, album and genre become empty strings rather than null. The
		// comment is always blank, and title and description always come from the item.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1608749576_aa9dffb107.access$4300(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1608749576_aa9dffb107.access$4700(owner);
		owner.showDialog(2);
	}
}
