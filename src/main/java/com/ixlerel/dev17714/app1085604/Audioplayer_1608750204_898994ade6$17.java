package com.ixlerel.dev17714.app1085604;

/**
 * Fills the player's track fields from the lookup, then removes dialog 3 and shows dialog 2.
 */
final class Audioplayer_1608750204_898994ade6$17 implements TrackInfoCallback {
	Audioplayer_1608750204_898994ade6$17(Audioplayer_1608750204_898994ade6 player, com.ixlerel.dev17714.app1085604.AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	final Audioplayer_1608750204_898994ade6 player;
	final com.ixlerel.dev17714.app1085604.AudioItem item;
	@Override
	public final void onTrackInfo(final TrackInfo result) {
		player.removeDialog(3);
		player.resetTrackInfo();
		player.trackTitle = item.title;
		// A null result sets artist, album and year to empty strings instead of null. The
		// shoutcast field is always cleared.
		if (result != null) {
			player.trackArtist = result.artist;
			player.trackAlbum = result.album;
			player.trackYear = result.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		// All fields are set before refreshTrackInfoViews runs and before trackInfoReady is
		// raised.
		player.refreshTrackInfoViews();
		player.trackInfoReady = true;
		player.prepareTrackInfoDialog();
		player.showDialog(2);
	}
}
