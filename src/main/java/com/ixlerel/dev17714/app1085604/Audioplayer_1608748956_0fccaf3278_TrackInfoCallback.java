package com.ixlerel.dev17714.app1085604;

/**
 * Callback that closes dialog 3, fills the owner's track-info fields and opens dialog 2.
 */
final class Audioplayer_1608748956_0fccaf3278_TrackInfoCallback
    implements TrackInfoCallback
{
    final Audioplayer_1608748956_0fccaf3278 owner;
    final AudioItem item;

    Audioplayer_1608748956_0fccaf3278_TrackInfoCallback(Audioplayer_1608748956_0fccaf3278 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti)
    {
        owner.removeDialog(3);

        owner.trackInfoTask = null;
        owner.trackInfoItem = null;

        // Populate the extended media info based on the available data
        owner.trackInfoTitle = item.title; // We still use the item's title, not ti's
        // A null ti still opens the dialog. Artist, album and year are blanked so values from a
        // previous item do not show.
        if (ti != null)
        {
            owner.trackInfoArtist = ti.artist;
            owner.trackInfoAlbum = ti.album;
            owner.trackInfoYear = ti.year;
        }
        else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Cleared on every call so an earlier value does not carry over.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        // Display the extended media info from its top
        owner.trackInfoScrollY = 0;
        // All fields are set before trackInfoScrollY is reset, and the flag before
        // showDialog(2).
        owner.showingTrackInfo = true;

        // Show the track info dialog
        owner.showDialog(2);
    }
}
