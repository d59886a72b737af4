/*
 * Closes dialog 3, drops the activity's pending task and item, sets title and description from the
 * captured item with the other fields blank, and opens dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749778_4c391f005a_TrackInfoRunnable implements Runnable {
    final Audioplayer_1608749778_4c391f005a activity;
    final AudioItem item;

    Audioplayer_1608749778_4c391f005a_TrackInfoRunnable(Audioplayer_1608749778_4c391f005a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void run() {
        activity.removeDialog(3);
        // Both are cleared before the dialog opens, so the finished lookup is no longer held.
        activity.pendingTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Starts the info view at its top for each new item.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}
}
