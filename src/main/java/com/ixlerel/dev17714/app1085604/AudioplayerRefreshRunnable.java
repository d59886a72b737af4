package com.ixlerel.dev17714.app1085604;

/**
 * Opens the track info dialog using only the item's own title and description.
 */
final class AudioplayerRefreshRunnable
    implements Runnable
{

    final Audioplayer_1608750311_e1bdb4ffa7 activity;
    final AudioItem item;

    AudioplayerRefreshRunnable(Audioplayer_1608750311_e1bdb4ffa7 audioplayer_1608750311_e1bdb4ffa7, AudioItem audioitem)
    {
        activity = audioplayer_1608750311_e1bdb4ffa7;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.finishTrackLookup();
        activity.showNotification();
        // Metadata fields are cleared so values from an earlier lookup are not shown.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoGenre = "";
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfo();
        activity.trackInfoAvailable = true;
        activity.showDialog(2);
    }
}
