/*
 * When run, it fills outer's track-info fields from the AudioItem alone, then swaps dialog 3 for
 * dialog 2. Title and description come from the item, the other text fields are blanked, and the
 * scroll position is reset to the top.
 */
package com.ixlerel.dev17714.app1085604;

final class AudioplayerReloadRunnable implements Runnable {
    final Audioplayer_1608747796_43d4e0243f outer;
    final AudioItem item;

    AudioplayerReloadRunnable(
        Audioplayer_1608747796_43d4e0243f activity, 
        AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    /**
     * Empties the fields like a null result does.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Clearing the task and item fields marks the pending lookup as finished.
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
        outer.showDialog(2);
    }
}
