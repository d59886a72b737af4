package com.ixlerel.dev17714.app1085604;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a playlist. An asset track's uri is a file name in the playlist's folder; the
 * other tracks' uri is a web URL.
 */
public class AudioItem implements Parcelable {

    /**
     * The kinds of track that the *_track_types arrays name.
     */
    public enum TrackType {
        /** A file in the playlist's asset folder. */
        ASSET,
        /** A remote file: downloadable, cacheable and shareable. */
        URL,
        /** A live stream: not downloadable; its track info comes from its status page. */
        STREAM,
        /** A source track: a feed that the playlist expander turns into its episodes. */
        PODCAST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /**
         * Reads a track-type string such as "asset" or "stream".
         */
        public static TrackType fromName(String name) {
            return valueOf(name.trim().toUpperCase(Locale.US));
        }
    }

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * An item that stands for no track; it is the same track as no item of a playlist.
     */
    public static AudioItem empty() {
        return new AudioItem("", "", "", null);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    public boolean isDownloadable() {
        return type == TrackType.URL;
    }

    /**
     * True when the uri is a web address that can be shared.
     */
    public boolean hasWebUri() {
        return type == TrackType.URL || type == TrackType.STREAM;
    }

    public boolean isSameTrack(AudioItem other) {
        return other != null && type == other.type && TextUtils.equals(uri, other.uri);
    }

    /**
     * Null-safe: two nulls are the same track.
     */
    public static boolean areSameTrack(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameTrack(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(type != null ? type.name() : null);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            String type = in.readString();
            item.type = type != null ? TrackType.valueOf(type) : null;
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
