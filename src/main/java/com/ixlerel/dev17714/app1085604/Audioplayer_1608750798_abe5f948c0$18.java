package com.ixlerel.dev17714.app1085604;

/**
 * This shows the track info dialog with only the item's title and description. The track fields
 * are blanked.
 */
final class Audioplayer_1608750798_abe5f948c0$18 implements Runnable {
			final Audioplayer_1608750798_abe5f948c0 outer;
			final AudioItem item;

			Audioplayer_1608750798_abe5f948c0$18(Audioplayer_1608750798_abe5f948c0 activity, AudioItem audioItem) {
				outer = activity;
				item = audioItem;
			}
			
			@Override
			public void run() {
				outer.removeDialog(3); // Loading dialog
				Audioplayer_1608750798_abe5f948c0.access$4500(outer);
				// Unlike the track-loaded path, this call comes before the info fields are set.
				Audioplayer_1608750798_abe5f948c0.access$4700(outer);
				outer.infoItemTitle = item.title;
				outer.infoTitle = "";
				outer.infoArtist = "";
				outer.infoAlbum = "";
				outer.infoComment = "";
				outer.infoItemDescription = item.description;
				
				Audioplayer_1608750798_abe5f948c0.access$4300(outer);
				outer.showingTrackInfo = true;
				outer.showDialog(2); // Track info dialog
			}
}
