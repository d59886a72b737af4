/*
 * Callback for a track info lookup that fills the owner's track info fields and opens dialog 2, in
 * the same way as ShowTrackInfoRunnable, but with artist, album and year taken from the result.
 */
package com.ixlerel.dev17714.app1085604;

final class TrackInfoDialogListener implements TrackInfoCallback
{
    final Audioplayer_1608750587_e9fcdfee6f owner;
    final AudioItem audioItem;

    TrackInfoDialogListener(Audioplayer_1608750587_e9fcdfee6f owner, AudioItem audioItem)
    {
        super();
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result)
    {
        // Dialog 3 is closed and the task and item references are dropped before any field is
        // filled.
        this.owner.removeDialog(3);
        this.owner.trackInfoTask = null;
        this.owner.trackInfoItem = null;
        this.owner.trackInfoTitle = audioItem.title;
        // On a null result the three fields become empty strings, so the dialog still opens with
        // the title and description.
        if (result != null)
        {
            this.owner.trackInfoArtist = result.artist;
            this.owner.trackInfoAlbum = result.album;
            this.owner.trackInfoYear = result.year;
        }
        else
        {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = audioItem.description;

        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
