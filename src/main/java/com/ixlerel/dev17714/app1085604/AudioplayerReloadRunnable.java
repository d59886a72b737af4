package com.ixlerel.dev17714.app1085604;

final class AudioplayerReloadRunnable implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerReloadRunnable(
        AudioplayerActivity activity, 
        AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    /**
     * Empties the fields like a null result does, but updateTrackViews runs before the fields are
     * set and not after.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.resetTrackEditor();
        outer.updateTrackViews();
        outer.trackSource = item.source;
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackComment = "";
        outer.trackKey = item.key;
        outer.applyTrackFields();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
