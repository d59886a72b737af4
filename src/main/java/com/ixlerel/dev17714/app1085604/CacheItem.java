package com.ixlerel.dev17714.app1085604;

/**
 * One track's entry in the audio cache. fileName is the name of its file in the cache directory;
 * pinned is set once a complete file is there.
 */
public class CacheItem {

    public enum CacheState {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        READY,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        STOPPED,
        PAUSED
    }

    public String fileName = "";
    public String tempPath = "";
    public boolean pinned;
    public CacheState state = CacheState.NONE;
    public int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }

    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.fileName = fileName;
        item.tempPath = tempPath;
        item.pinned = pinned;
        item.state = state;
        item.progress = progress;
        return item;
    }
}
