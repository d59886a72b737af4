package com.ixlerel.dev17714.app1085604;

final class ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1608750587_e9fcdfee6f owner;
    final AudioItem audioItem;

    ShowTrackInfoRunnable(Audioplayer_1608750587_e9fcdfee6f owner, AudioItem audioItem)
    {
        super();
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only the title and description. Unlike TrackInfoDialogListener, this
        // calls prepareTrackInfoDialog before the fields are set.
        this.owner.removeDialog(3);
        this.owner.stopTrackInfoLookup();
        this.owner.prepareTrackInfoDialog();
        this.owner.trackInfoTitle = audioItem.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoGenre = "";
        this.owner.trackInfoComment = "";
        this.owner.trackInfoDescription = audioItem.description;

        this.owner.updateTrackInfoDialog();
        this.owner.trackInfoRequested = true;
        this.owner.showDialog(2);
    }
}
