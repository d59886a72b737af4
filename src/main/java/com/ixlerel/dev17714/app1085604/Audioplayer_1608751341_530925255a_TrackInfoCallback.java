/*
 * Applies a finished track-info lookup to the owner screen: dialog 3 is removed, the task and item
 * references are cleared, the item's title and description are copied, and artist, album and year
 * come from info. The scroll offset is reset and showingTrackInfo set before dialog 2 is shown, so
 * the flag is already true when it opens.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751341_530925255a_TrackInfoCallback implements TrackInfoCallback {

    final Audioplayer_1608751341_530925255a owner;
    final AudioItem item;

    Audioplayer_1608751341_530925255a_TrackInfoCallback(Audioplayer_1608751341_530925255a audioplayer, AudioItem audioitem) {

        super();
        owner = audioplayer;
        item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {

        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // A null info blanks artist, album and year, so the dialog never keeps the previous
        // item's values. Shoutcast is always cleared.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
