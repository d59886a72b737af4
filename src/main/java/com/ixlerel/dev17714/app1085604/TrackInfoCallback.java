package com.ixlerel.dev17714.app1085604;

/**
 * Hears the tags of an asset or file track; null when they could not be read.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
