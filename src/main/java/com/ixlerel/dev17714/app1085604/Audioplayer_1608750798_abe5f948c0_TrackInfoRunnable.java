/*
 * Fills the outer screen's track-info fields from the item alone, giving the same state as the
 * callback with a null track: the item's title and description, with year, artist, album and
 * shoutcast empty. Dialog 3 is then swapped for dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750798_abe5f948c0_TrackInfoRunnable implements Runnable {
			final Audioplayer_1608750798_abe5f948c0 outer;
			final AudioItem item;

			Audioplayer_1608750798_abe5f948c0_TrackInfoRunnable(Audioplayer_1608750798_abe5f948c0 activity, AudioItem audioItem) {
				outer = activity;
				item = audioItem;
			}
			
			@Override
			public void run() {
				outer.removeDialog(3); // Loading dialog
				outer.trackInfoTask = null;
				outer.trackInfoItem = null;
				outer.trackInfoTitle = item.title;
				outer.trackInfoYear = "";
				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
				outer.trackInfoShoutcast = "";
				outer.trackInfoDescription = item.description;
				
				outer.trackInfoScrollY = 0;
				outer.showingTrackInfo = true;
				outer.showDialog(2); // Track info dialog
			}
}
