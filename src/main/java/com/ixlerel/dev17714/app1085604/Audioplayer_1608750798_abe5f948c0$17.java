package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750798_abe5f948c0$17 implements TrackInfoListener {
		final Audioplayer_1608750798_abe5f948c0 outer;
		final AudioItem item;

		Audioplayer_1608750798_abe5f948c0$17(Audioplayer_1608750798_abe5f948c0 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}
		
		@Override
		public void onTrackInfoLoaded(TrackInfo track) {
			// The loading dialog is removed before the info fields are filled in and the track
			// info dialog is shown.
			outer.removeDialog(3); // Loading dialog
			
			Audioplayer_1608750798_abe5f948c0.access$4500(outer);
			outer.infoItemTitle = item.title;
			if(track != null) {
				outer.infoTitle = track.title;
				outer.infoArtist = track.artist;
				outer.infoAlbum = track.album;
			} else {
				outer.infoTitle = "";
				outer.infoArtist = "";
				outer.infoAlbum = "";
			}
			outer.infoComment = "";
			outer.infoItemDescription = item.description;
			
			Audioplayer_1608750798_abe5f948c0.access$4300(outer);
			outer.showingTrackInfo = true;
			Audioplayer_1608750798_abe5f948c0.access$4700(outer);
			// Every info field and showingTrackInfo is set before this, because the dialog reads
			// them when shown.
			outer.showDialog(2); // Track info dialog
		}
}
