/*
 * Runs file downloads one request at a time on a background worker and reports each stage as a
 * local broadcast: downloading, progress, downloaded, cancelled and error. Each request intent
 * carries a source URI, a target path and options. onHandleIntent checks them, download resolves
 * the target and holds a Wi-Fi lock while Downloader fetches the data, and ProgressReporter relays
 * byte counts. Cancel requests are handled in onStartCommand on the main thread, which sets
 * volatile flags that the worker and the reporter read. Broadcasts carry the request's extras, so
 * receivers can match them to the request they made.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * With no FROM_URI extra this action cancels whatever is running; otherwise the URI must match
     * the current request and its TIMESTAMP must not be older than that request's.
     */
    public static final String ACTION_CANCEL =
            "com.ixlerel.dev17714.app1085604.FileDownloader.action.CANCEL";

    public static final String BROADCAST_DOWNLOADING =
            "com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED =
            "com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED =
            "com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR =
            "com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS =
            "com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.PROGRESS";

    private static final String EXTRA_FROM_URI =
            "com.ixlerel.dev17714.app1085604.extra.FROM_URI";
    private static final String EXTRA_TO_PATH =
            "com.ixlerel.dev17714.app1085604.extra.TO_PATH";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE";
    private static final String EXTRA_PROGRESS_BYTES =
            "com.ixlerel.dev17714.app1085604.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES =
            "com.ixlerel.dev17714.app1085604.extra.TOTAL_BYTES";
    private static final String EXTRA_ACCEPT_HEADER =
            "com.ixlerel.dev17714.app1085604.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.ixlerel.dev17714.app1085604.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE =
            "com.ixlerel.dev17714.app1085604.extra.OVERWRITE";
    private static final String EXTRA_TIMESTAMP =
            "com.ixlerel.dev17714.app1085604.extra.TIMESTAMP";

    LocalBroadcastManager broadcastManager;

    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
     * hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Progress reporting helper
     */
    ProgressReporter progressReporter;

    /**
     * URI and timestamp of the request being handled; onStartCommand compares cancel requests
     * against them from the main thread.
     */
    private volatile String fromUri;

    private volatile long timestamp;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting both flags on destroy stops progress broadcasts and lets a running download see
        // the cancellation.
        cancelled = true;
        if(progressReporter != null)
            progressReporter.cancelled = true;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if ( action.equals(ACTION_CANCEL) ) {
                    final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                    final long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    // a cancel request older than the current download is ignored
                    boolean canceled = (timestamp == 0 || this.timestamp == 0) ||
                            !(timestamp < this.timestamp);
                    // A null URI cancels unconditionally; otherwise the URI must be non-empty and
                    // equal the current one. Example: with a current stamp of 100, a cancel
                    // stamped 90 is ignored, while 100, 120 or 0 goes through. The broadcast names
                    // the current fromUri field, not the request's URI.
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && canceled)) {
                        cancelled = true;
                        if (progressReporter != null)
                        progressReporter.cancelled = true;

                        sendCancelled(this.fromUri, intent);
                    }
                }
            }
        }

        // The superclass still queues the cancel intent, so onHandleIntent must recognise it and
        // skip it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand and has nothing to download.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // Clearing the flag here limits a cancel to the request in progress, so requests queued
        // after it still run.
        cancelled = false;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true, so a missing extra replaces an existing file.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if(fromUri==null || toPath==null) {
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        // Returns null after an IOException, and returns the existing file untouched when
        // overwrite is off, in which case DOWNLOADED is still broadcast.
        final File new_file = download(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked before the result, so a cancelled request never reports DOWNLOADED, even if a
        // file came back.
        if (cancelled) {
            sendCancelled(fromUri, intent);
            return;
        }

        if (new_file != null) {
            final String fromUri = this.fromUri;
            final String absolutePath = new_file.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_DOWNLOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The original extras go in first so the resolved FROM_URI and TO_PATH replace them;
            // TO_PATH differs from the request when the request named a directory.
            if (intent != null)
                broadcastIntent.putExtras(intent.getExtras());
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, absolutePath);
            broadcastManager.sendBroadcast(broadcastIntent);
        }

    }

    /**
     * Resolves the target file, announces DOWNLOADING and runs the transfer under a Wi-Fi lock;
     * returns the file, or null when the transfer throws an IOException.
     */
    private File download(String fromUri, String toPath,
                          String acceptHeader,
                          Collection<String> unacceptableMimeTypes, boolean overwrite,
                          Intent intent) {
        File new_file = null;
        if(fromUri == null || toPath == null) return new_file;

        new_file = new File(toPath);
        // For a directory target the name is guessed from the URI: a URI ending in
        // /docs/report.pdf with directory /sdcard/dl gives /sdcard/dl/report.pdf.
        if (new_file.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null)
                new_file = new File(new_file, filename);
            else
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
        }

        // An existing file is kept as is, with no lock taken and no DOWNLOADING broadcast.
        if (!overwrite && new_file.exists()) return new_file;

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {

            if (wifiLock != null) {
                // The lock is not reference counted, so the single release in finally frees it. An
                // unsupported acquire is only logged, and the download goes ahead without the
                // lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }

            final String absolutePath = new_file.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_DOWNLOADING);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null)
                broadcastIntent.putExtras(intent.getExtras());
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, absolutePath);
            broadcastManager.sendBroadcast(broadcastIntent);

            // Each request gets a new reporter holding a copy of the intent; onStartCommand and
            // onDestroy reach it through this field to stop its broadcasts.
            progressReporter = new ProgressReporter(fromUri, new Intent(intent));

            Downloader.download(fromUri, new_file, acceptHeader, unacceptableMimeTypes, progressReporter);
        }
        catch(IOException e) {
            // The failure goes out as an ERROR broadcast with the exception message, and the null
            // result makes onHandleIntent skip DOWNLOADED.
            e.printStackTrace();
            sendError(fromUri, e.getMessage(), intent);
            new_file = null;
        }
        finally {
            // Checking isHeld avoids releasing a lock that acquire never took.
            if(wifiLock!=null && wifiLock.isHeld()) wifiLock.release();
        }

        return new_file;
    }

    private void sendCancelled(String fromUri, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null && intent.getExtras() != null)
            broadcastIntent.putExtras(intent.getExtras());
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendError(String fromUri, String errorMessage, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null)
            broadcastIntent.putExtras(intent.getExtras());
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Listener given to Downloader: it sizes the buffer, records the total size and turns each
     * progress call into a PROGRESS broadcast.
     */
    final class ProgressReporter implements Downloader.ProgressListener {

        volatile boolean cancelled;

        private String fromUri;

        private Intent intent;

        private long totalBytes;

        ProgressReporter(final String fromUri, final Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getBufferSize() {
            // The buffer is 5% of the total with a 2 MiB floor: 100 MiB gives 5 MiB, while 10 MiB
            // gives 512 KiB and is raised to 2 MiB. Before setTotalBytes the total is 0, which
            // gives the floor.
            final int bufferSize = (int) (0.05*totalBytes);
            return Math.max(bufferSize, 2_097_152); // 2MB minimum
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no more progress broadcasts go out, and the returned flag tells the
            // caller the request was cancelled.
            if(!cancelled) {
                final String fromUri = this.fromUri;
                final long totalBytes = this.totalBytes;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PROGRESS);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    broadcastIntent.putExtras(intent.getExtras());
                broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
                broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
            return cancelled;
        }
    }

}
