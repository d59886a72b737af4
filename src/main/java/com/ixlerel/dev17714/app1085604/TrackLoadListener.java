package com.ixlerel.dev17714.app1085604;

import com.ixlerel.dev17714.app1085604.AudioSourceLoader.AudioSourceListener;

final class TrackLoadListener implements AudioSourceListener {
      
      TrackLoadListener(final Audioplayer_1608748277_fec77e6726 owner, final AudioItem item) {
         this.owner = owner;
    	 audioItem = item;
      }
      
      private final Audioplayer_1608748277_fec77e6726 owner;
      private final AudioItem audioItem;

      @Override
      public final void onLoadResult(final LoadResult loadResult) {
         owner.onTrackLoadResult(audioItem, loadResult);
      }
      
      @Override
      public final void onLoadStatus(final String html, final int status) {
         // Only statuses -3 and -1 keep the page in owner.lastBadHtml. Any other status leaves the
         // last stored page untouched.
         if (status == -3 || status == -1) {
            owner.lastBadHtml = html;
         }
      }
   } // TrackLoadListener
