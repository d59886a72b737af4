/*
 * Removes dialog 3 from the owner screen and shows a long toast with the unable_to_get_track_info
 * text, the owner serving as the toast's context.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class Audioplayer_1608751341_530925255a_TrackInfoFailureRunnable implements Runnable {

    final Audioplayer_1608751341_530925255a owner;

    Audioplayer_1608751341_530925255a_TrackInfoFailureRunnable(Audioplayer_1608751341_530925255a audioplayer) {

        super();
        owner = audioplayer;
    }
    
    @Override
    public final void run() {

        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
