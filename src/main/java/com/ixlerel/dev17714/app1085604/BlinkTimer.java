/*
 * A single self-reposting Runnable on a main-looper Handler carries the repeat, so start and stop
 * only add or remove that one callback.
 */
package com.ixlerel.dev17714.app1085604;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread twice a second from start() until stop().
 */
public class BlinkTimer {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public BlinkTimer(final Runnable task) {
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Reposts only after the task returns, so a slow task delays later ticks instead
                // of overlapping them, and a task that throws ends the repeat.
                handler.postDelayed(this, INTERVAL_MS);
            }
        };
    }

    public void start() {
        // Removing first keeps a second start() from queuing a second chain, which would double
        // the rate.
        handler.removeCallbacks(tick);
        // The first tick comes 500 ms after start, not at once.
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
