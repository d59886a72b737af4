package com.ixlerel.dev17714.app1085604;

/**
 * The tags of an asset or file track; a tag the file lacks is "".
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String year;
}
