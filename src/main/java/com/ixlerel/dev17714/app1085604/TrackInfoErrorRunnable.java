/*
 * Runnable for a failed track info lookup: it removes dialog 3 and shows a long toast saying the
 * track info could not be fetched.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1608750587_e9fcdfee6f owner;

    TrackInfoErrorRunnable(Audioplayer_1608750587_e9fcdfee6f owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
