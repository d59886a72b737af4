package com.ixlerel.dev17714.app1085604;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents: each call gives a new one, so that intents with other extras
 * are not merged.
 */
public final class IdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}
