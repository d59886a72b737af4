package com.ixlerel.dev17714.app1085604;

/**
 * Cancelled on one thread and checked on another.
 */
public class CancelToken implements CancellableTask {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
