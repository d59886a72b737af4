/*
 * Each intent is handled on the IntentService worker thread. Its extras give the track, the asset
 * folder and the sound type, and the type picks the public directory. The file is copied there
 * under the last segment of its uri, and a MediaStore audio row is inserted with flags for that
 * type. The new row is then made the default for the type. The result action starts as ERROR and
 * changes only when the insert returns a uri. Exactly one local broadcast goes out per intent,
 * success or not.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies it (an asset of the given folder,
 * or a remote file) into the shared Ringtones, Notifications or Alarms folder, adds it to the
 * MediaStore as that kind of sound and makes it the default. Broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {

    private static final String TAG = "SetRingtoneService";
    /**
     * PREFIX is shared by the extra keys read below and by the two result actions broadcast at the
     * end.
     */
    private static final String PREFIX = "com.ixlerel.dev17714.app1085604.SetRingtoneService.";

    public SetRingtoneService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without a RINGTONE_TYPE extra the track is treated as a ringtone, and any type other
        // than alarm or notification is stored in the Ringtones folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starting from ERROR means an exception or a null insert result falls through to the
        // error broadcast with no extra branch.
        String result = PREFIX + "ERROR";
        try {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // Creates the shared folder on first use; a folder that already exists is left as it
            // is.
            dir.mkdirs();
            // Only the last path segment names the copy, so "clips/bell.mp3" becomes "bell.mp3",
            // and a later track with the same name replaces this file.
            File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
            // Asset paths are the folder, a slash and the item's uri, so folder "sounds" and uri
            // "bell.mp3" open "sounds/bell.mp3". Both streams are closed even when the copy fails.
            try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.uri)
                    : new URL(item.uri).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                out.write(Playlist.readAll(in));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // The MIME type is guessed from the file name's extension and may be null when the
            // extension is unknown.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // A null uri means the row was not added; the default is then left unchanged and ERROR
            // is sent.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // Changing a system default sound can throw SecurityException when the app may not
                // write settings; the catch below handles it like an I/O failure.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = PREFIX + "RINGTONE_SET";
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Unable to set " + item.uri, e);
        }
        // The broadcast is local, so only receivers registered in this app's process hear the
        // result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result));
    }
}
