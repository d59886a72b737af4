package com.ixlerel.dev17714.app1085604;

/**
 * A task that stops at its next check once cancel() is called, and then returns normally.
 */
public interface CancellableTask {

    void cancel();

    boolean isCancelled();
}
