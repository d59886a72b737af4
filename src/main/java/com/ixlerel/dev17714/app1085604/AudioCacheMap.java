package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per track URI. It holds at most cacheSize entries; the entry used
 * longest ago leaves first, its file is deleted and the delete listener is told. Every change of an
 * entry is reported to the status listener. The services change it on the main thread while the
 * saver writes it on its own, so every access locks it.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onFileDeleted(String fromUri, String filePath, boolean isDeleted);
    }

    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);

    /**
     * Where the downloaded files are kept; set by AudioCacheService before any map is used.
     */
    private static String directory = "";

    public volatile ActionController.StatusListener statusListener;
    public volatile DeleteListener deleteListener;

    private final int cacheSize;
    /** In access order, so the first entry is the one used longest ago. */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int cacheSize, DeleteListener deleteListener) {
        this.cacheSize = cacheSize;
        this.deleteListener = deleteListener;
    }

    static void setDirectory(File dir) {
        directory = dir.getAbsolutePath();
    }

    public String getDirectory() {
        return directory;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.copy() : CacheItem.empty();
    }

    public synchronized boolean hasEntry(String key) {
        return items.containsKey(key);
    }

    public boolean isDownloaded(String key) {
        return hasEntry(key);
    }

    /**
     * For a key, the path its download is saved to; for anything else, the path of that file name in
     * the cache directory.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        return new File(directory, (item != null) ? item.fileName : key).getPath();
    }

    public String createTempPath(String key) {
        return getFilePath(key) + ".part";
    }

    public synchronized String getTempPath(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.tempPath : "";
    }

    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.state : CacheItem.CacheState.NONE;
    }

    public void setTempPath(String key, final String tempPath) {
        change(key, item -> item.tempPath = tempPath);
    }

    public void setState(String key, final CacheItem.CacheState state) {
        change(key, item -> item.state = state);
    }

    public void setPinned(String key, final boolean pinned) {
        change(key, item -> item.pinned = pinned);
    }

    public void setProgress(String key, final int progress) {
        change(key, item -> item.progress = progress);
    }

    public void setProgressAndState(String key, final int progress, final CacheItem.CacheState state) {
        change(key, item -> {
            item.progress = progress;
            item.state = state;
        });
    }

    public void setPath(String key, final String path) {
        change(key, item -> item.fileName = new File(path).getName());
    }

    /**
     * Takes in the other map's entries; where both hold a key, the other map's entry wins.
     */
    public void mergeFrom(AudioCacheMap other) {
        if (other == null || other == this) {
            return;
        }
        Map<String, CacheItem> entries = other.snapshot();
        Map<String, CacheItem> evicted;
        synchronized (this) {
            items.putAll(entries);
            evicted = trim();
        }
        deleteFiles(evicted);
    }

    public void saveToFile(Context context, String fileName, CancellableTask task) throws IOException {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, CacheItem> entry : snapshot().entrySet()) {
                if (task.isCancelled()) {
                    return;
                }
                CacheItem item = entry.getValue();
                array.put(new JSONObject()
                        .put("uri", entry.getKey())
                        .put("fileName", item.fileName)
                        .put("tempPath", item.tempPath)
                        .put("pinned", item.pinned)
                        .put("state", item.state.name())
                        .put("progress", item.progress));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Written beside the file and renamed over it, so a failed save leaves the last one whole.
        String tempName = fileName + ".tmp";
        try (OutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE)) {
            out.write(array.toString().getBytes("UTF-8"));
        }
        File tempFile = context.getFileStreamPath(tempName);
        if (task.isCancelled()) {
            tempFile.delete();
        } else if (!tempFile.renameTo(context.getFileStreamPath(fileName))) {
            throw new IOException("Unable to write " + fileName);
        }
    }

    /**
     * Replaces the entries with those of the file. Throws FileNotFoundException when there is no file.
     */
    public void loadFromFile(Context context, String fileName, CancellableTask task) throws IOException {
        byte[] bytes;
        try (InputStream in = context.openFileInput(fileName)) {
            bytes = Playlist.readAll(in);
        }
        LinkedHashMap<String, CacheItem> loaded = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                if (task.isCancelled()) {
                    return;
                }
                JSONObject object = array.getJSONObject(i);
                CacheItem item = new CacheItem();
                item.fileName = object.getString("fileName");
                item.tempPath = object.optString("tempPath");
                item.pinned = object.optBoolean("pinned");
                item.state = CacheItem.CacheState.valueOf(object.getString("state"));
                item.progress = object.optInt("progress");
                loaded.put(object.getString("uri"), item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Unreadable cache file " + fileName, e);
        }
        synchronized (this) {
            items.clear();
            items.putAll(loaded);
        }
    }

    private synchronized Map<String, CacheItem> snapshot() {
        LinkedHashMap<String, CacheItem> copy = new LinkedHashMap<>();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    private interface Change {
        void apply(CacheItem item);
    }

    /**
     * Applies a change to the key's entry, creating the entry first when there is none.
     */
    private void change(String key, Change change) {
        CacheItem.CacheState state;
        Map<String, CacheItem> evicted;
        synchronized (this) {
            CacheItem item = items.get(key);
            if (item == null) {
                item = new CacheItem();
                item.fileName = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
                items.put(key, item);
            }
            change.apply(item);
            state = item.state;
            evicted = trim();
        }
        deleteFiles(evicted);
        ActionController.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    /**
     * Removes the entries used longest ago until the size limit holds; the newest entry stays.
     */
    private Map<String, CacheItem> trim() {
        Map<String, CacheItem> evicted = new LinkedHashMap<>();
        while (items.size() > Math.max(cacheSize, 1)) {
            String eldest = items.keySet().iterator().next();
            evicted.put(eldest, items.remove(eldest));
        }
        return evicted;
    }

    private void deleteFiles(Map<String, CacheItem> evicted) {
        for (Map.Entry<String, CacheItem> entry : evicted.entrySet()) {
            File file = new File(directory, entry.getValue().fileName);
            if (file.exists()) {
                boolean deleted = file.delete();
                DeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onFileDeleted(entry.getKey(), file.getPath(), deleted);
                }
            }
        }
    }
}
