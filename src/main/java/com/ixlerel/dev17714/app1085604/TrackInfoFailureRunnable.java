/*
 * When fetching track info fails, closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class TrackInfoFailureRunnable
    implements Runnable
{

    final Audioplayer_1608748785_71f7834e4f activity;

    TrackInfoFailureRunnable(Audioplayer_1608748785_71f7834e4f activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The activity is the toast's context, so the message appears over that activity.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
