/*
 * Tests, outside any screen, the pieces the screens share. PlaylistAdapter is bound to a two-track
 * playlist in a bare activity, and its rows, current-track style, taps and long presses are
 * checked. SetRingtoneService is run directly for each sound type against an in-memory MediaStore,
 * with its replies heard through LocalBroadcastManager. TimeFormatter's minute and second output
 * is checked last. MediaStoreProvider is also used by the ringtone test in ScreenJobs.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the screens share: the playlist rows, the sounds and the times. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRuntimeTest {

    /**
     * The asset folder the playlist's tracks and the ringtone service read from.
     */
    private static final String FOLDER = "Audioplayer_1608749277_cb2eec4609/playlist_9";

    private static Playlist playlist() {
        // Each call builds a new playlist, so no test shares another's current index. The arrays
        // are parallel: file names, titles, descriptions and kinds, one entry per track.
        return new Playlist.PlaylistExpander("screen", FOLDER).expand(new String[]{"clip_1.wav", "clip_2.wav"},
                new String[]{"One", "Two"}, new String[]{"First", "Second"}, new String[]{"asset", "asset"}).build();
    }

    @Test
    public void playlistRowsShowTheTracksAndPassOnTapsAndContextMenus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        Playlist playlist = playlist();
        // Row 1 is current, so its title should be bold and row 0's normal.
        playlist.setCurrentIndex(1);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PlaylistAdapter(activity, new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                heard.add("click " + position);
            }
        }, new PlaylistAdapter.ContextMenuCreator() {
            @Override
            public void createContextMenu(ContextMenu menu, int position) {
                heard.add("menu " + position);
            }
        }, playlist, R.layout.audio_list_row_audioplayer_1608749277_cb2eec4609));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out its rows before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.row_title);
        assertEquals("One", title.getText().toString());
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.row_description)).getText().toString());
        // A title with no typeface set counts as normal.
        assertTrue(title.getTypeface() == null || title.getTypeface().getStyle() == Typeface.NORMAL);
        Typeface current = ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getTypeface();
        assertEquals(Typeface.BOLD, current.getStyle());

        list.getChildAt(1).performClick();
        list.getChildAt(0).performLongClick();

        // The tap and the long press reach the click listener and the menu creator with their own
        // positions, in the order made.
        assertEquals("[click 1, menu 0]", heard.toString());
    }

    /** A device's MediaStore: keeps the rows inserted and answers their MIME type. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insert order; the ringtone tests read them by that order.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the row count after the insert, so the n-th insert returns id n, for
            // example .../media/1 for the first.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void setRingtoneServiceSetsEachOfTheThreeSounds() {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreProvider mediaStore = new MediaStoreProvider();
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        final List<String> replies = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the action's suffix is kept, such as RINGTONE_SET or ERROR.
                replies.add(intent.getAction().replace("com.ixlerel.dev17714.app1085604.SetRingtoneService.", ""));
            }
        };
        IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
        // A filter must list every category a broadcast carries, so this lets a reply carrying the
        // default category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        try {
            // types and flags are parallel: the i-th sound type must set only the i-th flag.
            int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
            String[] flags = {"is_ringtone", "is_notification", "is_alarm"};
            for (int i = 0; i < 3; i++) {
                Intent intent = new Intent(context, SetRingtoneService.class)
                        .putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", playlist().getItem(i % 2))
                        .putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", FOLDER)
                        .putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", types[i]);
                // onHandleIntent runs synchronously on the test thread; idling the main looper
                // then delivers any local broadcast it sent.
                Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
                shadowOf(Looper.getMainLooper()).idle();

                ContentValues row = mediaStore.rows.get(i);
                for (int f = 0; f < 3; f++) {
                    // For i = 2 (alarm), is_ringtone and is_notification must be false and
                    // is_alarm true.
                    assertEquals(flags[f], f == i, row.getAsBoolean(flags[f]));
                }
                assertTrue(new File(row.getAsString("_data")).length() > 0);
                // The i-th insert got id i + 1, which must now be the default for that sound type.
                assertEquals(Uri.parse("content://media/external/audio/media/" + (i + 1)),
                        RingtoneManager.getActualDefaultRingtoneUri(context, types[i]));
            }
            // One RINGTONE_SET per sound type and no ERROR.
            assertEquals("[RINGTONE_SET, RINGTONE_SET, RINGTONE_SET]", replies.toString());
        } finally {
            // Unregistered in finally, so a failed check does not leave the receiver registered.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Test
    public void timeFormatterGivesMinutesAndTwoDigitSeconds() {
        // 999 ms rounds down to 0:00, 65,000 ms gives 1:05, and 4,503,000 ms gives 75:03, so
        // minutes do not roll over into hours.
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:05", TimeFormatter.format(65_000));
        assertEquals("75:03", TimeFormatter.format(4_503_000));
    }
}
