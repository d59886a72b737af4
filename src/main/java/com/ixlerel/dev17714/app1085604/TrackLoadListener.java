/*
 * Passes a finished metadata lookup, with its item, to the owner's startTrackInfoLoad; on error it
 * stores the returned HTML in the owner only for status -3 or -1 and ignores other failures.
 */
package com.ixlerel.dev17714.app1085604;

final class TrackLoadListener implements MetadataFetchTask.TrackLookupListener {
      
      TrackLoadListener(final Audioplayer_1608748277_fec77e6726 owner, final AudioItem item) {
         this.owner = owner;
    	 audioItem = item;
      }
      
      private final Audioplayer_1608748277_fec77e6726 owner;
      private final AudioItem audioItem;

      @Override
      public final void onResult(final TrackMetadata metadata) {
         owner.startTrackInfoLoad(audioItem, metadata);
      }
      
      @Override
      public final void onError(final String html, final int status) {
         if (status == -3 || status == -1) {
            owner.lastBadHtml = html;
         }
      }
   } // TrackLoadListener
