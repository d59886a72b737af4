/*
 * A Runnable that closes the owner's dialog 3, clears the pending lookup, fills the track info
 * fields from the item's title and description with artist, album, year and shoutcast left empty,
 * then shows dialog 2 scrolled to the top.
 */
package com.ixlerel.dev17714.app1085604;

final class ShowTrackInfoTask implements Runnable {
      
      private final Audioplayer_1608748277_fec77e6726 owner;
      private final AudioItem audioItem;
      
      ShowTrackInfoTask(final Audioplayer_1608748277_fec77e6726 owner, final AudioItem item) {
    	  this.owner = owner;
    	  audioItem = item;
      }

      @Override
      public final void run() {
         owner.removeDialog(3);
         owner.trackInfoTask = null;
         owner.pendingTrackItem = null;
         owner.trackInfoTitle = audioItem.title;
         owner.trackInfoArtist = "";
         owner.trackInfoAlbum = "";
         owner.trackInfoYear = "";
         owner.trackInfoShoutcast = "";
         owner.trackInfoDescription = audioItem.description;
         owner.trackInfoScrollY = 0;
         owner.showingTrackInfo = true;
         owner.showDialog(2);
      }
   } // ShowTrackInfoTask
