/*
 * Fills the owner's track-info fields from the item alone, matching the callback's null-info
 * branch: the item's title and description, with artist, album, year and shoutcast empty. The
 * scroll offset resets, showingTrackInfo is set, and dialog 3 gives way to dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751341_530925255a_TrackInfoRunnable implements Runnable {

    final Audioplayer_1608751341_530925255a owner;
    final AudioItem item;

    Audioplayer_1608751341_530925255a_TrackInfoRunnable(Audioplayer_1608751341_530925255a audioplayer, AudioItem audioitem) {

        super();
        owner = audioplayer;
        item = audioitem;
    }
    
    @Override
    public final void run() {

        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
