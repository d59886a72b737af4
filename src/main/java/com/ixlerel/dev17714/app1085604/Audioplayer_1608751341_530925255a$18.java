package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751341_530925255a$18 implements Runnable {

    final Audioplayer_1608751341_530925255a owner;
    final AudioItem item;

    Audioplayer_1608751341_530925255a$18(Audioplayer_1608751341_530925255a audioplayer, AudioItem audioitem) {

        super();
        owner = audioplayer;
        item = audioitem;
    }
    
    @Override
    public final void run() {

        // Same steps as the info callback but without track info: only the item's title and
        // description are filled, and every other field is blanked.
        owner.removeDialog(3);
        Audioplayer_1608751341_530925255a.access$4500(owner);
        Audioplayer_1608751341_530925255a.access$4700(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoNotes = "";
        owner.infoDescription = item.description;
        Audioplayer_1608751341_530925255a.access$4300(owner);
        owner.showingInfo = true;
        owner.showDialog(2);
    }
}
