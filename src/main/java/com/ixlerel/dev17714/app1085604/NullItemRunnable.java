package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class NullItemRunnable implements Runnable {
    final Audioplayer_1608749277_cb2eec4609 this$0;

    NullItemRunnable(Audioplayer_1608749277_cb2eec4609 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Dialog 3 is removed first. A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
