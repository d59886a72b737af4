package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751341_530925255a$17 implements TrackInfoCallback {

    final Audioplayer_1608751341_530925255a owner;
    final AudioItem item;

    Audioplayer_1608751341_530925255a$17(Audioplayer_1608751341_530925255a audioplayer, AudioItem audioitem) {

        super();
        owner = audioplayer;
        item = audioitem;
    }
    
    @Override
    public final void onInfo(TrackInfo info) {

        // Dialog 3 is removed before the info fields are refilled and dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1608751341_530925255a.access$4500(owner);
        owner.infoTitle = item.title;
        // A null info blanks artist, album and comment, so the dialog never keeps the previous
        // item's values. Notes are always cleared.
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoComment = info.comment;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoComment = "";
        }
        owner.infoNotes = "";
        owner.infoDescription = item.description;
        Audioplayer_1608751341_530925255a.access$4300(owner);
        owner.showingInfo = true;
        Audioplayer_1608751341_530925255a.access$4700(owner);
        owner.showDialog(2);
    }
}
