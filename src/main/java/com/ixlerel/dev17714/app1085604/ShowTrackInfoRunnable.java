/*
 * Runnable that opens the owner's track info dialog for one audio item using only the item's own
 * title and description, and blanks the artist, album, year and shoutcast fields.
 */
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
        // Shows dialog 2 with only the title and description.
        this.owner.removeDialog(3);
        this.owner.trackInfoTask = null;
        this.owner.trackInfoItem = null;
        this.owner.trackInfoTitle = audioItem.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = audioItem.description;

        // The scroll position is reset and showingTrackInfo is set before showDialog, so the
        // dialog starts at the top.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
