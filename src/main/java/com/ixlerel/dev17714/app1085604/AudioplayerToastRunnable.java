/*
 * Runnable that dismisses dialog 3 on the given activity and shows the unable_to_get_track_info
 * string as a long toast.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class AudioplayerToastRunnable
    implements Runnable
{

    final Audioplayer_1608750311_e1bdb4ffa7 activity;

    AudioplayerToastRunnable(Audioplayer_1608750311_e1bdb4ffa7 audioplayer_1608750311_e1bdb4ffa7)
    {
        activity = audioplayer_1608750311_e1bdb4ffa7;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
