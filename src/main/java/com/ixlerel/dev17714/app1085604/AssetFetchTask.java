package com.ixlerel.dev17714.app1085604;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, opened by the screen, and closes it.
 */
public class AssetFetchTask extends TrackTagTask<AssetFileDescriptor> {

    public AssetFetchTask(TrackInfoCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor asset) {
        try {
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        } finally {
            try {
                asset.close();
            } catch (IOException e) {
                // The retriever holds its own copy.
            }
        }
    }
}
