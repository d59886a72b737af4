package com.ixlerel.dev17714.app1085604;

/**
 * Shows the info dialog for one item without metadata: only title and description are set, the
 * other fields are blank.
 */
final class Audioplayer_1608749576_aa9dffb107_TrackInfoRunnable implements Runnable {
	Audioplayer_1608749576_aa9dffb107_TrackInfoRunnable(Audioplayer_1608749576_aa9dffb107 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;
	final Audioplayer_1608749576_aa9dffb107 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.gettingTrackInfo = null;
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
