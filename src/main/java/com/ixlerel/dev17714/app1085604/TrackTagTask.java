/*
 * Subclasses only say how to point the retriever at their kind of source. doInBackground runs on
 * the AsyncTask worker thread, reads four tags into a new TrackInfo, and always releases the
 * retriever. Any RuntimeException from the source or the extraction becomes a null result.
 * onPostExecute then hands the result, null included, to the callback on the main thread.
 */
package com.ixlerel.dev17714.app1085604;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a track's tags with MediaMetadataRetriever and hands them to the callback; null when the
 * track can't be read.
 */
abstract class TrackTagTask<Source> extends TrackInfoTask<Source, TrackInfo> {

    private final TrackInfoCallback callback;

    TrackTagTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    abstract void setDataSource(MediaMetadataRetriever retriever, Source source);

    @Override
    @SafeVarargs
    protected final TrackInfo doInBackground(Source... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first parameter is used. Calling execute with none throws an index
            // exception inside the try, so it also yields null.
            setDataSource(retriever, sources[0]);
            TrackInfo info = new TrackInfo();
            info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing more to free.
            }
        }
    }

    /**
     * extractMetadata returns null for a tag the file lacks, so a missing tag becomes "" rather
     * than null.
     */
    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return (value != null) ? value : "";
    }

    /**
     * AsyncTask does not call this for a cancelled task, so a cancelled lookup never reaches the
     * callback.
     */
    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfo(trackInfo);
    }
}
