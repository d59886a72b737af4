package com.ixlerel.dev17714.app1085604;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * Downloads a URL to a file. The data goes to a ".part" file first, which replaces the target only
 * when the download is complete, so a cancelled or failed download leaves no file behind.
 */
public final class Downloader {

    public interface ProgressListener {
        int getBufferSize();

        void setTotalBytes(long totalBytes);

        /**
         * Returns true to stop the download.
         */
        boolean onProgress(long progressBytes);
    }

    private Downloader() {
    }

    /**
     * Throws IOException when the server answers with an error or with a refused MIME type. A stop
     * asked for by the listener returns normally.
     */
    public static void download(String fromUri, File toFile, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        URLConnection connection = new URL(fromUri).openConnection();
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        try {
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                if (http.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + http.getResponseCode() + " " + http.getResponseMessage() + ": " + fromUri);
                }
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase();
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }
            listener.setTotalBytes(connection.getContentLengthLong());
            File partFile = new File(toFile.getPath() + ".part");
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[listener.getBufferSize()];
                long total = 0;
                int count = 0;
                while (!stopped && count >= 0) {
                    // Fills the buffer before each progress report.
                    int filled = 0;
                    while (filled < buffer.length && (count = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                        filled += count;
                    }
                    out.write(buffer, 0, filled);
                    total += filled;
                    stopped = listener.onProgress(total);
                }
            } catch (IOException e) {
                partFile.delete();
                throw e;
            }
            if (stopped) {
                partFile.delete();
            } else if ((toFile.exists() && !toFile.delete()) || !partFile.renameTo(toFile)) {
                partFile.delete();
                throw new IOException("Unable to write " + toFile);
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
