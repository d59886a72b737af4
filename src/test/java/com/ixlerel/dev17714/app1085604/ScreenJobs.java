/*
 * Checks one audio-player screen end to end under Robolectric, with each subclass giving the
 * screen class, its number and a few hooks where screens differ. Before each test the local
 * content server starts and a ScreenRunner launches the screen with AudioService and
 * AudioCacheService bound. After each test the activity, the services and the server are torn down
 * in that order. The tests drive the screen through the click, tapRow, menu and context helpers.
 * Each helper ends with host.settle(), so the main looper, the started services and the worker
 * threads have finished before any check reads views, service state, preferences or shadows.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** What a screen does for its users, and the branches it rests on, run on each screen started from its launcher intent. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenJobs<T extends Activity> {

    private static final String PREFIX = "com.ixlerel.dev17714.app1085604.";
    /**
     * One runner per test instance; it caches the service objects, so host.service returns the
     * same AudioService and AudioCacheService the screen bound to.
     */
    protected final ScreenRunner host = new ScreenRunner();
    /**
     * Used to launch the screen, to check the notification's target and to name the screen's saved
     * playlist file.
     */
    private final Class<T> screenClass;
    /** The screen's number in its title and its tracks' titles: "Audio Player 9", "Clip 1 (9)". */
    private final int number;
    /**
     * Some tests stop the server and set this to null, so stop() checks for null before stopping
     * it.
     */
    protected HttpServer server;
    private ActivityController<T> controller;
    protected T screen;
    /**
     * Fetched from the host after each launch, so it is the running instance the screen talks to,
     * not a new one.
     */
    private AudioService service;

    protected ScreenJobs(Class<T> screenClass, int number) {
        this.screenClass = screenClass;
        this.number = number;
    }

    /** The status that the screen's own PlaylistManager keeps. */
    protected abstract PlaylistStatus managerStatus();

    /** The title that an asset's track info shows: the track's own, or on some screens the file's title tag "Tone". */
    protected String assetInfoTitle() {
        return track("Clip 1");
    }

    /** Whether a failed stream lookup shows the title-only info at once, instead of keeping the progress dialog. */
    protected boolean failedStreamShowsTitleAtOnce() {
        // By default a failed lookup leaves the progress dialog showing; the failure test then
        // cancels it.
        return false;
    }

    /** What the screen says when the progress dialog has no track to look up. */
    protected String noTrackInfoMessage() {
        return "Unable to get track info";
    }

    /** A track's title on this screen: "Clip 1" → "Clip 1 (9)". */
    protected String track(String title) {
        return title + " (" + number + ")";
    }

    @Before
    public void start() throws Exception {
        // The server is up before the launch, so any fetch the screen makes while starting can
        // reach it.
        server = ContentServer.start();
        launch(new Intent());
    }

    /**
     * Replaces controller and screen; tests that relaunch must destroy the old controller first,
     * as they do before calling this.
     */
    private void launch(Intent extras) {
        controller = host.launch(screenClass, extras);
        screen = controller.get();
        service = host.service(AudioService.class);
    }

    @After
    public void stop() {
        // The activity is destroyed first, while its services still exist. Then the host ends the
        // services, and only then the server.
        controller.pause().stop().destroy();
        host.shutdown();
        if (server != null) server.stop(0);
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        screen.findViewById(id).performClick();
        host.settle();
    }

    protected void tapRow(int position) {
        list().getChildAt(position).performClick();
        host.settle();
    }

    protected void menu(int id) {
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        host.settle();
    }

    /**
     * The menu item's id carries the row position and its group id the action, so context(6, 3)
     * asks for action 6 on row 3.
     */
    protected void context(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.settle();
    }

    protected void playFor(long millis) {
        // Advances the main looper's clock, which runs delayed work such as position updates and
        // track completion. With the host's default track length of 1000 ms, playFor(1000) plays a
        // track to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.settle();
    }

    @Test
    public void opensWithItsPlaylistAndControlsAndKeepsThemOnRecreation() {
        assertEquals("Audio Player " + number, screen.getTitle().toString());
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals(track("Clip 1"), ((TextView) list().getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        // Before anything plays the title reads "No track"; after a stop it reads "" instead, as
        // the play test checks.
        assertEquals("No track", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());

        tapRow(1);
        // Recreation gives a new activity instance, so screen is read again and settled before
        // checking that the list and the playing track survived.
        controller.recreate();
        screen = controller.get();
        host.settle();

        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals(track("Clip 2"), text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void playsPausesResumesAndStopsWithTheControlsFollowing() {
        tapRow(0);
        assertTrue(service.isPlaying());
        assertEquals(track("Clip 1"), text(R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // The foreground notification's content intent must reopen this same screen class.
        assertEquals(screenClass.getName(), shadowOf(
                shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(service.isPlaying());

        menu(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals("", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void nextPreviousAndTheRepeatAndShuffleModes() {
        tapRow(0);
        click(R.id.next);
        assertEquals(track("Clip 2"), service.getCurrentItem().title);
        click(R.id.prev);
        assertEquals(track("Clip 1"), service.getCurrentItem().title);

        // ONE_TRACK is stored in the shared preferences and replays Clip 1 when its 1000 ms end;
        // after repeat is turned off, the same wait moves on to Clip 2.
        click(R.id.indicator_repeat);
        assertEquals("ONE_TRACK", prefs().getString("REPEAT_MODE", null));
        playFor(1000);
        assertEquals(track("Clip 1"), service.getCurrentItem().title);
        menu(R.id.repeat_mode_off);
        playFor(1000);
        assertEquals(track("Clip 2"), service.getCurrentItem().title);

        click(R.id.indicator_shuffle);
        assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
    }

    /**
     * The preference file name does not depend on screenClass, so it is the same name for every
     * screen.
     */
    private android.content.SharedPreferences prefs() {
        return screen.getSharedPreferences(PREFIX + "AudioActivity", Activity.MODE_PRIVATE);
    }

    @Test
    public void seekBarAndTimesFollowThePositionAndDraggingSeeks() {
        // Set before the tap so the player reports a 120000 ms track, which shows as "2:00".
        host.trackMillis = 120000;
        tapRow(0);
        playFor(61000);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals("1:00", text(R.id.time_current));
        assertEquals("2:00", text(R.id.time_total));
        // The bar is checked only as a lower bound.
        assertTrue(seekBar.getProgress() >= 60000);

        // The listener is called directly with fromUser true, as a drag would; 30000 ms must reach
        // the service and show as "0:30".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.settle();

        assertEquals(30000, service.getCurrentPosition());
        assertEquals("0:30", text(R.id.time_current));
    }

    protected String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndTheStreamsStatusPage() {
        // The device knows the clip's tags; every asset descriptor stands for this clip here.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("clip"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("clip"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        context(6, 0);
        assertEquals(assetInfoTitle(), dialogText(R.id.title_text));
        assertEquals("Band", dialogText(R.id.artist_text));
        assertEquals("A short bundled tone", dialogText(R.id.description_text));
        DataSource.setFileDescriptorTransform(null);
        // Robolectric prepares a managed dialog only when it creates it; Android does on every show.
        screen.removeDialog(2);

        context(6, 3);
        // The expected title joins the track title, a blank line and the song with the platform
        // line separator, so it matches whatever system runs the test.
        String sep = System.getProperty("line.separator");
        assertEquals(track("Live stream") + sep + sep + "Stand-in Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
    }

    @Test
    public void setsARingtoneThroughThePermissionStepsSharesAndGoesToCurrent() {
        ScreenRuntimeTest.MediaStoreProvider mediaStore = new ScreenRuntimeTest.MediaStoreProvider();
        // Inserts the screen makes under the "media" authority land in mediaStore.rows.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        // With WRITE_SETTINGS refused, the screen must first explain and send the user to the
        // system settings page.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);

        context(1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed and the settings result is delivered, the screen asks for storage
        // permission.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is reported with request code 1, which the screen then acts on.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        assertEquals(track("Clip 1"), mediaStore.rows.get(0).getAsString("title"));
        // The provider gives the first insert id 1, so the default ringtone points at .../media/1.
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));

        // Sharing row 2 puts its title and address in the chooser's EXTRA_TEXT.
        context(4, 2);
        assertEquals("Listening to " + track("Remote file") + " http://localhost:8086/track.wav",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.goto_current_track);
        assertEquals("There is no current track", ShadowToast.getTextOfLatestToast());
    }

    private Application app() {
        return (Application) screen.getApplicationContext();
    }

    @Test
    public void refreshExpandsTheFeedWithItsSpinnerAndTheNextStartLoadsTheSavedList() {
        File saved = screen.getFileStreamPath(screenClass.getSimpleName() + "_playlist.json");
        // Deleted first, so its existence afterwards shows the refresh wrote it.
        saved.delete();
        // Called directly rather than through menu(), so the spinner can be seen before settle()
        // runs the refresh work.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertTrue(spinnerShown());
        host.settle();
        assertFalse(spinnerShown());
        assertTrue(saved.exists());
        // The instanceof guard turns a different adapter type into a failed comparison with null
        // rather than a ClassCastException.
        assertEquals("Episode 2", list().getAdapter() instanceof PlaylistAdapter
                ? ((PlaylistAdapter) list().getAdapter()).getItem(4).title : null);

        controller.pause().stop().destroy();
        // With the server gone and set to null, the relaunch can only get its six rows from the
        // saved file, and stop() skips the server.
        server.stop(0);
        server = null;
        launch(new Intent());
        assertEquals(6, list().getAdapter().getItemCount());
    }

    /** The refresh item's action view, a spinner, is in the toolbar only while it is expanded. */
    private boolean spinnerShown() {
        View spinner = screen.findViewById(R.id.refresh);
        // The null check covers the collapsed state, in which the view is absent.
        return spinner != null && spinner.isShown();
    }

    @Test
    public void autoPlayTrackPlaysThatTrackOnceListAndServiceAreThere() {
        controller.pause().stop().destroy();
        // AutoPlayTrack is a zero-based position, so 1 plays Clip 2.
        launch(new Intent().putExtra("AutoPlayTrack", 1));
        assertTrue(service.isPlaying());
        assertEquals(track("Clip 2"), service.getCurrentItem().title);
    }

    @Test
    public void cacheActionsReachAudioCacheService() {
        String remote = "http://localhost:8086/track.wav";
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Actions on row 2, the remote file: 11 caches and plays it, 16 pauses, 18 puts the
        // position at 0, and 17 stops. Then 19 leaves no file but an item in READY state, 12
        // writes the file again, and 15 on row 0 plays Clip 1.
        context(11, 2);
        assertTrue(cache.isDownloaded(remote));
        assertEquals(track("Remote file"), service.getCurrentItem().title);
        context(16, 2);
        assertTrue(service.isPaused());
        context(18, 2);
        assertEquals(0, service.getCurrentPosition());
        context(17, 2);
        assertTrue(service.isStopped());
        context(19, 2);
        File download = new File(cache.getFilePath(remote));
        assertFalse(download.exists());
        assertEquals(CacheItem.CacheState.READY, cache.getItem(remote).state);
        context(12, 2);
        assertTrue(download.exists());
        context(15, 0);
        assertEquals(track("Clip 1"), service.getCurrentItem().title);
    }

    @Test
    public void trackInfoFailuresAreReportedAndAFailedStreamIsNotFetchedAgain() throws Exception {
        // With the server down, the stream lookup for row 3 fails.
        server.stop(0);
        context(6, 3);
        if (failedStreamShowsTitleAtOnce()) {
            assertEquals(track("Live stream"), dialogText(R.id.title_text));
            assertEquals("", dialogText(R.id.shoutcast_text));
            screen.removeDialog(2);
        } else {
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().cancel();
            host.settle();
        }

        server = ContentServer.start();
        // Asked again with the server back, the screen shows only the title and an empty status,
        // so the failed stream is not fetched a second time.
        context(6, 3);
        assertEquals(track("Live stream"), dialogText(R.id.title_text));
        assertEquals("", dialogText(R.id.shoutcast_text));

        // Dialog 3 shown with no track selected must end in the screen's message toast.
        screen.showDialog(3);
        host.settle();
        assertEquals(noTrackInfoMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaleSavedListIsExpandedAgainAndAFailedExpansionStopsTheSpinner() throws Exception {
        File saved = screen.getFileStreamPath(screenClass.getSimpleName() + "_playlist.json");
        // Destroying and settling leaves the saved playlist file written, ready to be read and
        // edited below.
        controller.pause().stop().destroy();
        host.settle();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Moves the saved timestamp 25 hours back (25 × 3600 × 1000 = 90,000,000 ms), so the
        // relaunch treats the list as stale and expands it again.
        json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
        Files.write(saved.toPath(), json.toString().getBytes("UTF-8"));
        // With no server, that expansion fails, which must leave status ERROR_EXPANDING and the
        // spinner hidden.
        server.stop(0);
        server = null;
        launch(new Intent());

        assertEquals(PlaylistStatus.ERROR_EXPANDING, managerStatus());
        assertFalse(spinnerShown());
    }

    @Test
    public void aLiveStreamIsNotSetAsASound() {
        // The permission is granted and the storage mounted, so the refusal can only come from the
        // row being a live stream.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context(3, 3);
        assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
        // No service is started for the refused request.
        assertNull(shadowOf(app()).peekNextStartedService());
    }
}
