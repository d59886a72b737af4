/*
 * Receives the track info for one item and shows it in dialog 2 of the given player. The player's
 * pending lookup is cleared before the display fields are filled from the item and the info. The
 * item is fixed at construction, so the title and description shown belong to the item the
 * callback was made for.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608748718_8eaef7c6eb_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608748718_8eaef7c6eb audioplayer;
    final AudioItem item;

    Audioplayer_1608748718_8eaef7c6eb_TrackInfoCallback(Audioplayer_1608748718_8eaef7c6eb audioplayer,
                                         final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. Without track info, artist, album and year
     * become empty strings rather than staying from an earlier track.
     */
    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        // This player keeps its pending item in pendingTrackInfoItem, and that field is cleared
        // here together with the task.
        this.audioplayer.trackInfoTask = null;
        this.audioplayer.pendingTrackInfoItem = null;
        this.audioplayer.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.audioplayer.trackInfoArtist = trackInfo.artist;
            this.audioplayer.trackInfoAlbum = trackInfo.album;
            this.audioplayer.trackInfoYear = trackInfo.year;
        } else {
            this.audioplayer.trackInfoArtist = "";
            this.audioplayer.trackInfoAlbum = "";
            this.audioplayer.trackInfoYear = "";
        }
        this.audioplayer.trackInfoShoutcast = "";
        this.audioplayer.trackInfoDescription = this.item.description;
        // The scroll offset goes back to 0, and only then is showingTrackInfo set and dialog 2
        // opened.
        this.audioplayer.trackInfoScrollY = 0;
        this.audioplayer.showingTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
