package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749277_cb2eec4609$18 implements Runnable {
    final Audioplayer_1608749277_cb2eec4609 this$0;
    final AudioItem val$item;

    Audioplayer_1608749277_cb2eec4609$18(Audioplayer_1608749277_cb2eec4609 this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    /**
     * Used when no track info is available. Every field except title and description is blanked.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Unlike the callback version, access$4700 runs here before the fields are set.
        Audioplayer_1608749277_cb2eec4609.access$4500(this$0);
        Audioplayer_1608749277_cb2eec4609.access$4700(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_1608749277_cb2eec4609.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
