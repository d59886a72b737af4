package com.ixlerel.dev17714.app1085604;

/**
 * Marks a service that acts on the audio cache. StatusListener hears every change of a cache entry's
 * state.
 */
public interface ActionController {

    interface StatusListener {
        void onStatusChanged(String fileName, CacheItem.CacheState status);
    }
}
