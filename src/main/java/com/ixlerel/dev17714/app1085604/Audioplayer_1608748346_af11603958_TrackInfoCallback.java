/*
 * Receives the track info for one item and shows it in dialog 2. Dialog 3 is removed first and the
 * pending lookup fields are cleared. Then the display fields are filled from the item and the
 * info, and showingTrackInfo is set just before dialog 2 is opened.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748346_af11603958_TrackInfoCallback implements TrackInfoCallback {
    
    Audioplayer_1608748346_af11603958_TrackInfoCallback(Audioplayer_1608748346_af11603958 audioplayer, AudioItem audioItem) {
        super();
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }
    final Audioplayer_1608748346_af11603958 audioplayer;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = audioItem.title;
        // A null trackInfo still opens dialog 2. Artist, album and year become empty strings, so
        // no values are kept from an earlier track.
        if (trackInfo != null) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        } else { 
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = ""; 
        audioplayer.trackInfoDescription = audioItem.description;
        // The scroll offset goes back to 0 so the new track's dialog starts at the top.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
