package com.ixlerel.dev17714.app1085604;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track given by its path or its http(s) URL.
 */
public class FileMetadataTask extends TrackTagTask<String> {

    public FileMetadataTask(TrackInfoCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, String uri) {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            retriever.setDataSource(uri, new HashMap<String, String>());
        } else {
            retriever.setDataSource(uri);
        }
    }
}
