package com.ixlerel.dev17714.app1085604;

// Shows the track info dialog.
final class TrackInfoDialogCallback implements TrackInfoCallback {
      
      private final Audioplayer_1608748277_fec77e6726 owner;
      private final AudioItem audioItem;
      
      TrackInfoDialogCallback(final Audioplayer_1608748277_fec77e6726 owner, final AudioItem item) {
    	 this.owner = owner;
         audioItem = item;
      }
      
      @Override
      public final void onTrackInfo(final TrackInfo trackInfo) {
         // Dialog 3 is removed and the lookup cleared before the fields are filled. showDialog(2)
         // comes last so it reads the values set here.
         owner.removeDialog(3);
         owner.trackInfoTask = null;
         owner.pendingTrackItem = null;
         owner.trackInfoTitle = audioItem.title;
         if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            // A null result gives empty strings, never null, for artist, album and year.
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
         }
         owner.trackInfoShoutcast = "";
         owner.trackInfoDescription = audioItem.description;
         owner.trackInfoScrollY = 0;
         owner.showingTrackInfo = true;
         owner.showDialog(2);
      }
}
