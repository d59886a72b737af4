/*
 * Applies a track-info result for one item to the activity and shows dialog 2 in place of dialog
 * 3. This screen clears pendingTask and pendingItem rather than fields named trackInfoTask or
 * trackInfoItem. The title and description always come from the item. A null result turns artist,
 * album and year into empty strings.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749778_4c391f005a_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608749778_4c391f005a activity;
    final AudioItem item;

    Audioplayer_1608749778_4c391f005a_TrackInfoCallback(Audioplayer_1608749778_4c391f005a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
		} else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
		}
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag is already true while the dialog is created.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}
}
