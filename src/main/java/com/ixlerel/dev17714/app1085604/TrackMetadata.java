package com.ixlerel.dev17714.app1085604;

/**
 * A live stream's figures from its server's status page. empty() stands for "no figures" and is
 * told apart by identity.
 */
public class TrackMetadata {

    private static final TrackMetadata EMPTY = new TrackMetadata();

    public int currentListeners;
    /** Non-zero while the server has a source. */
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    String songTitle = "";

    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
