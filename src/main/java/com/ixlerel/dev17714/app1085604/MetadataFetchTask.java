/*
 * Runs in the background to fetch and parse a stream server's status page, then hands the outcome
 * to a TrackLookupListener in onPostExecute. doInBackground records the requested URL and, on
 * failure, an error code in fields and returns null; onPostExecute then reports onError with those
 * two values, otherwise onResult with the parsed TrackMetadata.
 */
package com.ixlerel.dev17714.app1085604;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's figures from the SHOUTcast-style status page at /7.html of its server:
 * one line "current listeners,status,peak,max,unique listeners,bitrate,song title".
 */
public class MetadataFetchTask extends TrackInfoTask<String, TrackMetadata> {

    /** The page could not be fetched. */
    public static final int ERROR_FETCH = -1;
    /** The page is not a status page. */
    public static final int ERROR_NOT_STATUS_PAGE = -3;

    public interface TrackLookupListener {
        void onResult(TrackMetadata metadata);

        void onError(String url, int code);
    }

    private final TrackLookupListener listener;
    private String url;
    private int errorCode;

    public MetadataFetchTask(TrackLookupListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        url = urls[0];
        String page;
        HttpURLConnection connection = null;
        try {
            // The absolute path /7.html replaces the stream URL's path and query but keeps its
            // scheme, host and port, so a stream at host:8000/live is asked for host:8000/7.html.
            // A non-HTTP connection fails the cast and counts as a fetch error.
            connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The server sends the stream itself to anything that is not a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // Stops at end of stream or once 16384 bytes or more are held, which bounds memory
                // if the server keeps sending; the chunk read in the test that ends the loop is
                // not kept.
                while ((count = in.read(buffer)) >= 0 && bytes.size() < 16384) {
                    bytes.write(buffer, 0, count);
                }
                page = bytes.toString("UTF-8");
            }
        } catch (IOException | ClassCastException e) {
            errorCode = ERROR_FETCH;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Tags are stripped first, then the limit of 7 keeps commas inside the song title:
        // "5,1,9,100,4,128,A, B" gives the title "A, B". Fewer than seven fields or a non-number
        // below ends as ERROR_NOT_STATUS_PAGE.
        String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        try {
            TrackMetadata metadata = new TrackMetadata();
            metadata.currentListeners = Integer.parseInt(values[0].trim());
            metadata.status = Integer.parseInt(values[1].trim());
            metadata.peakListeners = Integer.parseInt(values[2].trim());
            metadata.maxListeners = Integer.parseInt(values[3].trim());
            metadata.uniqueListeners = Integer.parseInt(values[4].trim());
            metadata.bitrate = Integer.parseInt(values[5].trim());
            metadata.songTitle = values[6].trim();
            return metadata;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            errorCode = ERROR_NOT_STATUS_PAGE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onResult(metadata);
        } else {
            listener.onError(url, errorCode);
        }
    }
}
