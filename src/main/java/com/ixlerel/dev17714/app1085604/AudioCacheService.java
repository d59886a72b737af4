/*
 * Runs an Android service that keeps an in-memory map of audio cache entries keyed by source URI,
 * saves and loads that map to and from named files, and drives separate downloader, saver, loader
 * and updater services. Requests arrive either as intents in onStartCommand or as direct calls
 * through the binder; each request starts a helper service with file name or URI extras, and the
 * result comes back as a local broadcast to one of four inner receivers. Those receivers update
 * entry states and re-announce the outcome as AudioCache broadcasts. Shared state includes the
 * active map `cache`, `currentFile`, the `savingFile` and `loadingFile` guards, the
 * pending-download set with its counter that decides when foreground mode ends, and a static
 * name-to-map registry. onCreate must run before any request, because it sets the broadcast
 * manager, the cache directory and the receivers.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients receive a ServiceBinder wrapping this instance and call the public methods below
 * directly, while other components send action intents.
 */
public class AudioCacheService extends Service implements ActionController {


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because every broadcast helper and every receiver registration below goes
        // through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkUtils.init(this);
        // Points the cache directory at an "audio_cache" folder inside app-private storage;
        // startDownload later creates that folder with mkdirs before the first download.
        AudioCacheMap.setDirectory(new File(getFilesDir(), "audio_cache"));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26 and above.
            String channelId = "audio_cache";
            CharSequence channelName = this.getString(R.string.audio_manager_notification_channel);
            // Low importance together with the settings below keeps the download progress
            // notification silent: no sound, lights, vibration or badge, and hidden on the lock
            // screen.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel id must match the id passed to the NotificationCompat.Builder in
            // getNotificationBuilder, or the notification would have no channel on API 26+.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer already builds a map on construction, so a new one is made here
        // only when onDestroy cleared it to null or it holds the EMPTY_CACHE sentinel.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY_CACHE)) {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        // Reattached on every create, because onDestroy detaches the listeners from the map it
        // releases.
        cache.statusListener = cacheStatusListener;

        // Each receiver is registered only while its field is null; onDestroy unregisters it and
        // nulls the field, so a later onCreate registers it again exactly once.
        if (downloaderReceiver == null) {
            // Covers the five downloader outcomes that FileDownloaderReceiver handles: downloaded,
            // downloading, progress, cancelled and error.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        //
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // An empty guard means no save is running, so the first startSaving call is not
                // blocked.
                savingFile = "";
            }
        }
        //
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // An empty guard means no load is running, so the first startLoading call is not
                // blocked.
                loadingFile = "";
            }
        }
        //
        if (updaterReceiver == null) {
            // The updater reports on writing a downloaded entry into a cache file that is not the
            // current one; see the DOWNLOADED branch of FileDownloaderReceiver.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent and its action are read without a null check, so every start request must
        // carry an action.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev17714.app1085604.AudioCache.action.START")) {
            // Nothing to do.
        }
        //
        else if (action.equals("com.ixlerel.dev17714.app1085604.AudioCache.action.SAVE_CACHE")) {
            String toFile = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the current file; if both are empty,
            // toFile stays empty and startSaving ignores the request.
            if ((toFile == null) || (toFile.length() == 0)) {
                if ((currentFile != null) && (currentFile.length() > 0)) {
                    toFile = currentFile;
                }
            }
            //
            boolean changedOnly = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, the save runs only when the last change is newer than the
            // last save, e.g. lastChangeTime 5000 against lastSaveTime 4000 saves, while 4000
            // against 5000 does nothing.
            if (!changedOnly || hasUnsavedChanges()) {
                saveFile(toFile);
            }
        } else if (action.equals("com.ixlerel.dev17714.app1085604.AudioCache.action.LOAD_CACHE")) {
            // Same fallback as the save branch; an empty result is ignored by startLoading.
            String fromFile = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
            if ((fromFile == null) || (fromFile.length() == 0)) {
                if ((currentFile != null) && (currentFile.length() > 0)) {
                    fromFile = currentFile;
                }
            }
            //
            startLoading(fromFile);
        } else if (action.equals("com.ixlerel.dev17714.app1085604.AudioCache.action.SET_ITEM")) {
            // Nothing to do.
        } else if (action.equals("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT");
            // The boolean result of startDownload is dropped here; callers learn the outcome only
            // from the broadcasts that follow.
            startDownload(fromUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
            // Removes the downloaded file for this URI; see deleteCache for the conditions.
            deleteCache(fromUri);
        }
        // Not sticky: the system does not recreate the service just to redeliver these commands
        // after it is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Each started download adds one to the counter; the receivers subtract one per finished,
     * cancelled or failed download and leave foreground when it reaches zero. The same
     * notification id is reused for progress updates.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves the active map to the current file only when a status change happened after the last
     * successful save; startSaving ignores the call when no current file is set.
     */
    private void saveCurrentIfChanged() {
        if (hasUnsavedChanges()) {
            long currentTime = System.currentTimeMillis();
            startSaving(currentFile, cache);
        }
    }

    /**
     * Always saves, whether or not anything changed; an empty name is ignored by startSaving.
     */
    private void saveFile(String fileName) {
        AudioCacheMap cacheMap = cache;
        startSaving(fileName, cacheMap);
    }

    /**
     * Requires a non-empty name and a map; a request for the file already being saved is dropped
     * until the saver reports SAVED, CANCELLED or ERROR, which resets savingFile.
     */
    private void startSaving(String fileName, AudioCacheMap cacheMap) {
        if ((fileName != null) && (fileName.length() > 0) && (cacheMap != null)) {
            if (!fileName.equals(savingFile)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The map is registered under the file name before the saver starts, so
                // getCacheMap can return it by that name while the save runs.
                registerCacheMap(fileName, cacheMap);
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME", fileName);
                savingFile = fileName;
                // Start as foreground service.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * Starts the loader without MERGE_AND_DELETE, so the LOADED handler adopts the result only
     * when the name still equals currentFile; a repeat request for the file already loading is
     * dropped.
     */
    final void startLoading(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            if (!fileName.equals(loadingFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME", fileName);
                loadingFile = fileName;
                startService(intent);
                // A loader started for the pending file satisfies that request, so the pending
                // name is cleared to stop the saver receiver from loading it a second time.
                if (fileName.equals(pendingFile)) {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Empty or null names are ignored; a null map removes the entry. The ConcurrentHashMap is made
     * on first use and is static, so entries outlive any single service instance.
     */
    public static void registerCacheMap(String name, AudioCacheMap cacheMap) {
        if ((name != null) && (name.length() > 0)) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(name, cacheMap);
                } else {
                    cacheMaps.remove(name);
                }
            }
        }
    }

    /**
     * Capacity argument passed to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Returns null for an empty name, before any map was registered, or when nothing is registered
     * under that name.
     */
    public static AudioCacheMap getCacheMap(String name) {
        AudioCacheMap cacheMap = null;

        if ((name != null) && (name.length() > 0)) {
            if (cacheMaps != null) {
                cacheMap = cacheMaps.get(name);
            }
        }
        //
        return cacheMap;
    }

    /**
     * The name must be non-null. Names flagged in SharedPreferences as not found, and the current
     * file itself, are skipped; otherwise the loader starts with MERGE_AND_DELETE, so the LOADED
     * handler merges the active map into the loaded one and deletes the source file.
     */
    public final void loadFile(String fileName) {
        if (fileName.length() > 0) {
            boolean markedNotFound = false;
            if (fileName.length() > 0) {
                SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (preferences != null) {
                    markedNotFound = preferences.getBoolean("notfound_" + fileName, false);
                }
            }
            if (!markedNotFound) {
                if (!fileName.equals(currentFile)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME", fileName);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.MERGE_AND_DELETE", true); // Do not call setCurrentFile.
                    startService(intent);
                }
            }
        }
    }

    /**
     * With a registered map for the name, the active map is merged into it when merge is set and
     * the two differ, and that map becomes active. Without one, an empty map is registered under
     * the name and a load starts, and the LOADED handler later calls this method again with merge
     * set. currentFile is updated last in both cases.
     */
    private void setCurrentFile(String fileName, boolean merge) {
        AudioCacheMap cacheMap = getCacheMap(fileName);
        if (cacheMap != null) {
            cacheMap.deleteListener = deleteListener;
            cacheMap.statusListener = cacheStatusListener;
            // Skipping the merge when both references are the same map avoids merging a map into
            // itself.
            if (merge && (cache != null) && (cacheMap != cache)) {
                cacheMap.mergeFrom(cache);
            }
            cache = cacheMap;
        } else {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            cache.statusListener = cacheStatusListener;
            registerCacheMap(fileName, cache);
            startLoading(fileName);
        }
        currentFile = fileName;
    }


    /**
     * The AudioCache broadcasts below all use CATEGORY_DEFAULT, matching the category this service
     * adds to its own filters, so listeners filter the same way.
     */
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent once a download lands for the current map, or once the updater reports that it wrote
     * the entry into another file.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Lets listeners skip waiting for a download when a valid file is already on disk.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries an empty FILE extra and no ERROR_MESSAGE, unlike broadcastErrorMessage, so listeners
     * must accept a missing message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILE", file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The flag is written with apply, which stores it asynchronously; loadFile reads the same key,
     * and nothing in this class clears it, so the name stays skipped from then on.
     */
    private static void markNotFound(Context context, String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder is returned on each bind, and each one holds this same service instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again after all had
        // unbound.
        return true;
    }

    /**
     * Returns an empty string once onDestroy has cleared the map.
     */
    public final String getCacheDirectory() {
        String result = "";
        //
        if (cache != null) {
            result = cache.getDirectory();
        }
        //
        return result;
    }

    /**
     * Falls back to CacheItem.empty() when there is no map, so callers always get an item object.
     */
    public final CacheItem getItem(String fromUri) {
        CacheItem result;
        //
        if (cache != null) {
            result = cache.getItem(fromUri);
        } else {
            result = CacheItem.empty();
        }
        //
        return result;
    }

    /**
     * False when no map is active, the same as for a URI that was never downloaded.
     */
    public final boolean isDownloaded(String fromUri) {
        boolean result = false;
        if (cache != null) {
            result = cache.isDownloaded(fromUri);
        }
        //
        return result;
    }

    public final boolean hasCacheEntry(String fromUri) {
        boolean result = false;
        if (cache != null) {
            result = cache.hasEntry(fromUri);
        }
        //
        return result;
    }

    /**
     * Both times start at zero, so nothing counts as unsaved until cacheStatusListener records a
     * change; a successful save resets it by setting lastSaveTime.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * The set is created on first use and set back to null by the receivers once it empties, which
     * is why every reader checks it for null.
     */
    private void addPendingDownload(String download) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        //
        pendingDownloads.add(download);
    }

    /**
     * Returns false for a null set or a null item.
     */
    final boolean isPendingDownload(String item) {
        return (pendingDownloads != null) && (item != null) && pendingDownloads.contains(item);
    }

    /**
     * Built once and reused, so text and progress set on it stay on the builder for the next
     * build; the "audio_cache" channel id matches the one created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        //
        return notificationBuilder;
    }

    /**
     * Returns true when the URI is already pending, already cached with its file on disk, or a new
     * download was started. It returns false when no map is active, the URI is empty, or there is
     * no network. Example: an entry whose file exists with overwrite false becomes READY and
     * returns true without contacting the downloader.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        boolean result = isPendingDownload(fromUri);
        //
        if (!result) {
            if (cache != null) {
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    // Overwrite skips this check entirely; a cache entry whose file is missing
                    // falls through to a new download.
                    if (!overwrite && cache.hasEntry(fromUri)) {
                        String toPath = cache.getFilePath(fromUri);
                        File cacheFile = new File(toPath);
                        if (cacheFile != null && cacheFile.exists()) {
                            // Looks like the track is already in cache.
                            cache.setState(fromUri, CacheItem.CacheState.READY);
                            broadcastAlreadyInCache(fromUri, toPath);
                            result = true;
                        }
                    }
                    //
                    if (!result) {
                        // Offline requests leave the entry state untouched and return false.
                        if (NetworkUtils.isConnected()) {
                            cache.setState(fromUri, CacheItem.CacheState.QUEUED);

                            Intent intent = new Intent(this, FileDownloader.class);
                            // The folder must exist before the temp path is created and before the
                            // downloader writes into it.
                            new File(cache.getDirectory()).mkdirs();
                            String tempPath = cache.createTempPath(fromUri);
                            // The temp path is stored on the entry, while the downloader receives
                            // the final path as TO_PATH.
                            cache.setTempPath(fromUri, tempPath);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", fromUri);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH", cache.getFilePath(fromUri));
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.ACCEPT_HEADER", "audio/*");
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", autoplay);
                            // Tags the job with the file that was current at start time; the
                            // receiver compares it with currentFile to know whether the result
                            // belongs to the active map.
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUDIO_CACHE_FILENAME", currentFile);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TIMESTAMP", System.currentTimeMillis());
                            if (autoplayIntent != null) {
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", autoplayIntent);
                            }
                            // The downloader always receives false here, whatever overwrite was
                            // passed to this method; overwrite only decides whether the cache
                            // check above runs.
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.OVERWRITE", false);
                            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                            // HTML responses are refused, so an error page served in place of the
                            // audio is not stored as a track.
                            unacceptableMimeTypes.add("text/html");
                            intent.putStringArrayListExtra("com.ixlerel.dev17714.app1085604.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                            // Entering foreground before starting the downloader keeps the service
                            // running while the download runs; this also bumps
                            // activeDownloadCount.
                            showForegroundNotification(getNotificationBuilder().setContentText("").build());
                            startService(intent);
                            //
                            addPendingDownload(fromUri);
                            // Marking the URI pending lets a second call for the same URI return
                            // true at once without starting another download.
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shorthand for a plain download: no overwrite, no autoplay, no callback intent.
     */
    public final boolean queueDownload(String fromUri) {
        return startDownload(fromUri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING entries are cancelled; the downloader then replies with a
     * CANCELLED broadcast that FileDownloaderReceiver uses to update state and the counter.
     */
    public final void cancelDownload(String fromUri) {
        if (cache != null) {
            if ((fromUri != null) && (fromUri.length() > 0)) {
                CacheItem.CacheState status = cache.getState(fromUri);
                if ((status == CacheItem.CacheState.QUEUED) || (status == CacheItem.CacheState.DOWNLOADING)) {
                    Intent intent = new Intent("com.ixlerel.dev17714.app1085604.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", fromUri);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TIMESTAMP", System.currentTimeMillis());
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUDIO_CACHE_FILENAME", currentFile);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true once an entry exists, even when its path is empty or the file is already gone.
     * The network check comes first, so offline calls return false and change nothing. Deletion of
     * an existing file runs in a FileDeleteTask; a missing file is unpinned and set READY at once
     * with no broadcast.
     */
    public final boolean deleteCache(final String uri) {
        boolean result = false;
        if (cache != null) {
            if ((uri != null) && (uri.length() > 0)) {
                if (NetworkUtils.isConnected()) {
                    if (cache.hasEntry(uri)) {
                        result = true;
                        final String filePath = cache.getFilePath(uri);
                        if ((filePath != null) && (filePath.length() > 0)) {
                            File temp = new File(filePath);
                            if (temp.exists()) {
                                //
                                final AudioCacheMap cacheMap = cache;
                                FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                    @Override
                                    public void onDeleteResult(boolean result) {
                                        // On success the entry is unpinned and set READY before
                                        // DELETED is announced; on failure only an error message
                                        // goes out and the entry is left as it was.
                                        if (result) {
                                            cacheMap.setPinned(uri, false);
                                            cacheMap.setState(uri, CacheItem.CacheState.READY);
                                            broadcastDeleted(uri, filePath);
                                        } else {
                                            broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, filePath));
                                        }
                                    }
                                });
                                task.execute(filePath);
                            } else {
                                cache.setPinned(uri, false);
                                cache.setState(uri, CacheItem.CacheState.READY);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public final String getFilePath(String fromUri) {
        String result = "";
        //
        if (cache != null) {
            result = cache.getFilePath(fromUri);
        }
        //
        return result;
    }

    public final String getTempPath(String fromUri) {
        String result = "";
        //
        if (cache != null) {
            result = cache.getTempPath(fromUri);
        }
        //
        return result;
    }

    /**
     * Same file: nothing happens. No current file yet: setCurrentFile merges the in-memory entries
     * into the new file's map. A current file "a" switching to "b": the map is registered and
     * saved under "a", then "b" becomes current without merging. With no active map the guards are
     * skipped and setCurrentFile runs without merging. The name must be non-null.
     */
    public final void switchCurrentFile(String file) {
        if (file.length() > 0) {
            if (cache != null) {
                if (!file.equals(currentFile)) {
                    if ((currentFile != null) && (currentFile.length() > 0)) {
                        registerCacheMap(currentFile, cache);
                        saveFile(currentFile);
                    } else {
                        setCurrentFile(file, true);
                        return;
                    }
                } else {
                    return;
                }
            }
            setCurrentFile(file, false);
        }
    }

    /**
     * These setters forward to the active map and do nothing after onDestroy has cleared it.
     */
    public final void setProgress2(String fromUri, int progress) {
        if (cache != null) {
            cache.setProgress(fromUri, progress);
        }
    }

    public final void setPinned(String fromUri, boolean isPinned) {
        if (cache != null) {
            cache.setPinned(fromUri, isPinned);
        }
    }

    public final void setStatus(String fromUri, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setState(fromUri, state);
        }
    }

    public final void setProgressAndStatus(String fromUri, int progress, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setProgressAndState(fromUri, progress, state);
        }
    }


    /**
     * Receivers are unregistered first, so broadcasts that arrive during teardown no longer reach
     * this instance.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        //
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        //
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        //
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        //
        // Пробуем прогрузить изменения.
        saveCurrentIfChanged();
        //
        if (cache != null) {
            // The map may remain reachable through the static registry, so its listeners are
            // detached to stop it calling back into a destroyed service.
            cache.statusListener = null;
            cache.deleteListener = null;
        }

        // onCreate replaces a null map with a fresh one if the service is created again.
        cache = null;
        //
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Results are applied only when the job was tagged with the current file, or the active map
     * already reports the URI as downloaded. The active map must be non-null, which holds because
     * onDestroy unregisters this receiver before clearing it.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.AUDIO_CACHE_FILENAME");
            // A null tag never matches, so such a job counts as belonging to another file.
            boolean isCurrentFile = (file != null) && file.equals(currentFile);
            //
            if ("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || cache.isDownloaded(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH");
                        // Re-adding the URI to the set has no effect when it is already pending,
                        // since a set ignores duplicates.
                        cache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                        addPendingDownload(fromUri);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH", toPath);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || cache.isDownloaded(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH");
                        // A finished download is pinned and marked DOWNLOADED before anyone is
                        // told, so listeners reading the entry see the final state.
                        cache.setPinned(fromUri, true);
                        cache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                        //
                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Ignore.
                                }
                            }
                        }
                        //
                        boolean updateNotification = isCurrentFile || isPendingDownload(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        //
                        broadcastDownloaded(fromUri, toPath);
                        //
                        if (updateNotification) {
                            // Example: two downloads running give a count of 2; the first finish
                            // leaves 1, the second reaches 0, which saves changes and removes the
                            // notification with stopForeground(true).
                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                // Пробуем прогрузить изменения для текущего файла.
                                saveCurrentIfChanged();
                                // Завершаем foreground сервис после обновления текущего файла.
                                stopForeground(true);
                            }
                        }
                    }
                    //
                    // Сразу обновим downloaded в файле.
                    if (!isCurrentFile) {
                        // A finished download tagged with another cache file is written into that
                        // file by the updater service, so the entry is recorded even though that
                        // map is not active.
                        String toPath = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH");
                        if ((file != null) && (!file.isEmpty())) {
                            if ((fromUri != null) && (!fromUri.isEmpty())) {
                                if ((toPath != null) && (!toPath.isEmpty())) {
                                    Intent updaterIntent = new Intent(
                                            "com.ixlerel.dev17714.app1085604.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                            getApplicationContext(), AudioCacheUpdater.class);
                                    if (intent != null) {
                                        // Copies every extra from the downloader broadcast,
                                        // including AUTOPLAY and AUTOPLAY_INTENT, then overrides
                                        // file, key and path below.
                                        updaterIntent.putExtras(intent.getExtras());
                                    }
                                    updaterIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUDIO_CACHE_FILENAME", file);
                                    updaterIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.KEY", fromUri);
                                    updaterIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PATH", toPath);
                                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                                }
                            }
                        }
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    // Progress updates only the shared notification and never changes entry state.
                    if (isCurrentFile || cache.isDownloaded(fromUri)) {
                        long bytesDownloaded = intent.getLongExtra("com.ixlerel.dev17714.app1085604.extra.PROGRESS_BYTES", 0);
                        long bytesTotal = intent.getLongExtra("com.ixlerel.dev17714.app1085604.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.TO_PATH");
                        String fileName = "";
                        if (path != null) {
                            // Takes the last path segment, falling back to a backslash separator,
                            // e.g. "/x/audio_cache/song.mp3" becomes "song.mp3"; a path with no
                            // separator is shown whole.
                            int index = path.lastIndexOf('/');
                            if (index < 0) {
                                index = path.lastIndexOf('\\');
                            }
                            if (index >= 0) {
                                fileName = path.substring(index + 1);
                            } else {
                                fileName = path;
                            }
                        }
                        // Byte counts are cast to int for the progress bar, e.g. 512000 of 1024000
                        // bytes shows the bar half full.
                        Notification notification = getNotificationBuilder().setContentText(fileName).setProgress((int) bytesTotal, (int) bytesDownloaded, false).build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || cache.isDownloaded(fromUri)) {
                        // The entry is marked CANCELLED whenever the job applies; the counter and
                        // pending set change only when this service started or tracked the job.
                        cache.setState(fromUri, CacheItem.CacheState.CANCELLED);
                        //
                        if (isCurrentFile || isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                // Пробуем прогрузить изменения для текущего файла.
                                saveCurrentIfChanged();
                                // Завершаем foreground сервис после обновления текущего файла.
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || cache.isDownloaded(fromUri)) {
                        cache.setState(fromUri, CacheItem.CacheState.ERROR);
                        //
                        String message = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                        // A non-empty message from the downloader is passed on with the URI;
                        // otherwise the generic error with an empty FILE extra is sent.
                        if (message != null && message.length() > 0) {
                            broadcastErrorMessage(fromUri, message);
                        } else {
                            broadcastError();
                        }

                        if (isCurrentFile || isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                // Пробуем прогрузить изменения для текущего файла.
                                saveCurrentIfChanged();
                                // Завершаем foreground сервис после обновления текущего файла.
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the updater reporting on a downloaded entry written into a non-current file, keyed
     * by the KEY and PATH extras. Autoplay and DOWNLOADED are sent on success; pending and counter
     * bookkeeping only happen when the URI is still in the pending set.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.KEY");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                    // The autoplay intent copied into the updater request is fired only after the
                    // entry is saved to its file; a cancelled PendingIntent is ignored.
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // Ignore.
                            }
                        }
                    }
                    //
                    if (isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            // Пробуем прогрузить изменения для текущего файла.
                            saveCurrentIfChanged();
                            // Завершаем foreground сервис после обновления текущего файла.
                            stopForeground(true);
                        }
                    } else {
                        // A URI no longer pending still gets a DOWNLOADED broadcast, but the
                        // counter is left unchanged.
                        broadcastDownloaded(fromUri, toPath);
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    // Cancelled or failed updates only release the pending slot and counter; no
                    // broadcast is sent.
                    if (isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            // Пробуем прогрузить изменения для текущего файла.
                            saveCurrentIfChanged();
                            // Завершаем foreground сервис после обновления текущего файла.
                            stopForeground(true);
                        }
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            // Пробуем прогрузить изменения для текущего файла.
                            saveCurrentIfChanged();
                            // Завершаем foreground сервис после обновления текущего файла.
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts only to results whose file name equals savingFile, so stale or foreign saver results
     * are ignored. Every outcome clears the guard and then loads any pending file, so a load
     * waiting on a save starts only after that save ends.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    // Marks the current state as saved, so hasUnsavedChanges stays false until the
                    // next status change.
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME", fileName);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    savingFile = "";
                    //
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoading(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    broadcastCancelled(fileName);
                    savingFile = "";
                    //
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoading(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    //
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoading(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * With MERGE_AND_DELETE (from loadFile), the loaded map absorbs the active one and replaces
     * it, and the source file is deleted and marked not found. Without it, the result is adopted
     * only when the file is still current; otherwise only the loading guard is cleared.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean done = false;
                        // Loading a merge file that is already current would merge a map into
                        // itself, so done stays false and nothing is announced.
                        if (!fileName.equals(currentFile)) {
                            AudioCacheMap cacheMap = getCacheMap(fileName);
                            if (cacheMap != null) {
                                cacheMap.deleteListener = deleteListener;
                                cacheMap.statusListener = cacheStatusListener;
                                if (cacheMap != cache && cache != null) {
                                    cacheMap.mergeFrom(cache);
                                }
                                cache = cacheMap;
                                // The merged map is registered under the current file name, so the
                                // next save writes the combined entries there.
                                registerCacheMap(currentFile, cache);
                                done = true;

                                // Delete file.
                                File temp = getFileStreamPath(fileName);
                                final String filePath = temp.getAbsolutePath();
                                if (temp.exists()) {
                                    //
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onDeleteResult(boolean result) {
                                            // The result is ignored.
                                        }
                                    });
                                    task.execute(filePath);
                                }
                                // Flagging the name stops loadFile from loading it again, and its
                                // registry entry is dropped since the entries now live in the
                                // active map.
                                markNotFound(AudioCacheService.this, fileName);
                                //
                                if ((fileName != null) && (fileName.length() > 0)) {
                                    if (cacheMaps != null) {
                                        cacheMaps.remove(fileName);
                                    }
                                }
                            }
                        }
                        if (done) {
                            // Bumping the change time makes the merged result count as unsaved, so
                            // the next saveCurrentIfChanged writes it.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else {
                        if (fileName.equals(currentFile)) {
                            // Adopts the map registered under the name, merging in any entries
                            // added while it was loading.
                            setCurrentFile(fileName, true);
                            if (fileName.equals(pendingFile)) {
                                pendingFile = "";
                            }
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                            loadingFile = "";
                        } else if (fileName.equals(loadingFile)) {
                            loadingFile = "";
                        }
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFile)) {
                    broadcastCancelled(fileName);
                    loadingFile = "";
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // A merge source that does not exist is flagged so loadFile stops trying it;
                    // no error is broadcast for this case.
                    markNotFound(AudioCacheService.this, fileName);
                } else {
                    if (fileName != null && fileName.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
            //
            if ("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.extra.MERGE_AND_DELETE", false);
                // Errors while loading a merge source are dropped silently; only errors for the
                // tracked load are announced.
                if (!mergeAndDelete) {
                    if (fileName != null && fileName.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
        }
    }


    /**
     * Names of the file currently being saved or loaded; an empty string means idle, and a
     * matching name blocks a duplicate request.
     */
    private String savingFile;
    private String loadingFile;

    /**
     * External listener that cacheStatusListener forwards every status change to, when set.
     */
    private ActionController.StatusListener statusListener;

    /**
     * URIs whose downloads this service is tracking; null when empty.
     */
    private Set<String> pendingDownloads;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Compared in hasUnsavedChanges; lastChangeTime is set on status changes and loads,
     * lastSaveTime on SAVED results.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Empty means no cache file is selected, which makes saves with no file name do nothing.
     */
    private String currentFile = "";
    /**
     * A file to load once the running save finishes; the saver receiver starts it and clears it.
     */
    private String pendingFile = "";

    /**
     * Static, so maps registered by one service instance stay reachable by name after it is
     * destroyed.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Must be declared before the cache field below, because field initializers run in source
     * order and the cache initializer passes this listener to the map.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onFileDeleted(String fromUri, String filePath, boolean isDeleted) {
            if (isDeleted) {
                broadcastDeleted(fromUri, filePath);
            } else {
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };

    /**
     * Created at construction with capacity and delete listener; the status listener is attached
     * later in onCreate.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

    /**
     * Every status change marks the map as changed for saving, announces the new state by name
     * with the file, and then notifies the external listener if one is set.
     */
    private ActionController.StatusListener cacheStatusListener = new ActionController.StatusListener() {
        @Override
        public void onStatusChanged(String fileName, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev17714.app1085604.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FILE", fileName);
            localBroadcastManager.sendBroadcast(intent);
            if (statusListener != null) {
                statusListener.onStatusChanged(fileName, status);
            }
        }
    };

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Number of downloads holding the service in foreground; floored at zero by the receivers
     * before they stop foreground.
     */
    private int activeDownloadCount;
}
