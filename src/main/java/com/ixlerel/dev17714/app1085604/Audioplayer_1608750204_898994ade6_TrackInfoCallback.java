/*
 * Applies a finished track-info lookup to the player: dialog 3 is removed, the lookup's task and
 * item references are cleared, and the title and description come from the item. Artist, album and
 * year come from the result, or are blanked when it is null, and then dialog 2 is shown.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750204_898994ade6_TrackInfoCallback implements TrackInfoCallback {
	Audioplayer_1608750204_898994ade6_TrackInfoCallback(Audioplayer_1608750204_898994ade6 player, com.ixlerel.dev17714.app1085604.AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	final Audioplayer_1608750204_898994ade6 player;
	final com.ixlerel.dev17714.app1085604.AudioItem item;
	@Override
	public final void onTrackInfo(final TrackInfo result) {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.trackInfoItem = null;
		player.trackInfoTitle = item.title;
		// A null result gives empty strings for artist, album and year, so none keeps an earlier
		// track's value.
		if (result != null) {
			player.trackInfoArtist = result.artist;
			player.trackInfoAlbum = result.album;
			player.trackInfoYear = result.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// All fields are set before the scroll offset is reset and before showingTrackInfo is
		// raised.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
