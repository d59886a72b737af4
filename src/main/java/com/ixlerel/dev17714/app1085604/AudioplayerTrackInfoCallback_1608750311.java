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
        activity.finishTrackLookup();
        activity.trackInfoTitle = item.title;
        // A null trackinfo still opens dialog 2, with artist, album and genre set to empty
        // strings.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoGenre = trackinfo.genre;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoGenre = "";
        }
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfo();
        // Set after updateTrackInfo, just before the notification and dialog are shown.
        activity.trackInfoAvailable = true;
        activity.showNotification();
        activity.showDialog(2);
    }
}
