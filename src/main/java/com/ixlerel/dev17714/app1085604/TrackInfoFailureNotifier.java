/*
 * A Runnable that closes the owner's dialog 3 and shows a long toast saying track info could not
 * be fetched.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class TrackInfoFailureNotifier implements Runnable {
      
      private final Audioplayer_1608748277_fec77e6726 owner;
    	  
      TrackInfoFailureNotifier(final Audioplayer_1608748277_fec77e6726 owner) {
    	  this.owner = owner;    	  
      }
      
      @Override
      public final void run() {
         owner.removeDialog(3);
         Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
   }
