package com.ixlerel.dev17714.app1085604;

/**
 * Shows the info dialog for one item without metadata: only title and description are set, the
 * other fields are blank. Unlike the metadata callback, access$4700 runs before the fields are
 * filled.
 */
final class Audioplayer_1608749576_aa9dffb107$18 implements Runnable {
	Audioplayer_1608749576_aa9dffb107$18(Audioplayer_1608749576_aa9dffb107 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;
	final Audioplayer_1608749576_aa9dffb107 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1608749576_aa9dffb107.access$4500(owner);
		Audioplayer_1608749576_aa9dffb107.access$4700(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1608749576_aa9dffb107.access$4300(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
