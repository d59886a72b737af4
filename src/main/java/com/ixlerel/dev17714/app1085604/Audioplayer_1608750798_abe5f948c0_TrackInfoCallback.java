/*
 * Fills the outer screen's track-info fields from a finished lookup and swaps dialog 3 for dialog
 * 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750798_abe5f948c0_TrackInfoCallback implements TrackInfoCallback {
		final Audioplayer_1608750798_abe5f948c0 outer;
		final AudioItem item;

		Audioplayer_1608750798_abe5f948c0_TrackInfoCallback(Audioplayer_1608750798_abe5f948c0 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}
		
		@Override
		public void onTrackInfo(TrackInfo track) {
			outer.removeDialog(3); // Loading dialog
			
			outer.trackInfoTask = null;
			outer.trackInfoItem = null;
			outer.trackInfoTitle = item.title;
			if(track != null) {
				// Here the item's title is only a default: a non-null track replaces it. For
				// example, item "A" with track title "B" shows "B", while a null track keeps "A".
				outer.trackInfoTitle = track.title;
				outer.trackInfoArtist = track.artist;
				outer.trackInfoAlbum = track.album;
				outer.trackInfoYear = track.year;
			} else {
				outer.trackInfoYear = "";
				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
			}
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			
			outer.trackInfoScrollY = 0;
			outer.showingTrackInfo = true;
			outer.showDialog(2); // Track info dialog
		}
}
