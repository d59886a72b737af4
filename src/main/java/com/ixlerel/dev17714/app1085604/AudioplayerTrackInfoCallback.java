package com.ixlerel.dev17714.app1085604;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1608747796_43d4e0243f outer;
    final AudioItem item;

    AudioplayerTrackInfoCallback(
        Audioplayer_1608747796_43d4e0243f activity, 
        AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    /**
     * Closes dialog 3 and fills the track fields, then opens dialog 2. A null trackinfo leaves
     * year, artist and album empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoItem = null;
        outer.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            outer.trackInfoTitle = trackinfo.title;
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoYear = "";
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        // The fields are marked ready before dialog 2 is shown.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
