/*
 * Applies a finished track-info lookup to the audioplayer: dialog 3 is removed, the task and item
 * references are cleared, title and description come from the item, and artist, album and year
 * come from ti or are blanked when ti is null. Shoutcast is emptied, the scroll offset reset and
 * showingTrackInfo set before dialog 2 opens.
 */
package com.ixlerel.dev17714.app1085604;

final class FileInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608749277_cb2eec4609 audioplayer;
    final AudioItem item;

    FileInfoCallback(Audioplayer_1608749277_cb2eec4609 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = item.title;
        if (ti != null) {
            audioplayer.trackInfoArtist = ti.artist;
            audioplayer.trackInfoAlbum = ti.album;
            audioplayer.trackInfoYear = ti.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
