package com.ixlerel.dev17714.app1085604;

/**
 * Shows track info for one item once the info arrives.
 */
final class AudioplayerTrackInfoCallback_1608750311
    implements TrackInfoCallback
{

    final Audioplayer_1608750311_e1bdb4ffa7 activity;
    final AudioItem item;

    AudioplayerTrackInfoCallback_1608750311(Audioplayer_1608750311_e1bdb4ffa7 audioplayer_1608750311_e1bdb4ffa7, AudioItem audioitem)
    {
        activity = audioplayer_1608750311_e1bdb4ffa7;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed and the lookup is finished before the new info is filled in.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // A null trackinfo still opens dialog 2, with artist, album and year set to empty
        // strings.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        // Set after the scroll position is reset, just before the dialog is shown.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
