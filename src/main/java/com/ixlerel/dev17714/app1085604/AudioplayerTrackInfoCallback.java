package com.ixlerel.dev17714.app1085604;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerTrackInfoCallback(
        AudioplayerActivity activity, 
        AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    /**
     * Closes dialog 3 and fills the track fields, then opens dialog 2. A null trackinfo leaves
     * title, artist and album empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.resetTrackEditor();
        outer.trackSource = item.source;
        if (trackinfo != null)
        {
            outer.trackTitle = trackinfo.title;
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
        } else
        {
            outer.trackTitle = "";
            outer.trackArtist = "";
            outer.trackAlbum = "";
        }
        outer.trackComment = "";
        outer.trackKey = item.key;
        outer.applyTrackFields();
        // The fields are marked ready before the views are refreshed and dialog 2 is shown.
        outer.trackInfoReady = true;
        outer.updateTrackViews();
        outer.showDialog(2);
    }
}
