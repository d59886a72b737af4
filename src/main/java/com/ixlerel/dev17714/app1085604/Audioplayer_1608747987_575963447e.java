/*
 * Fills in the Audioplayer_1608749277_cb2eec4609 screen for this id by overriding its hooks. The
 * resource and storage hooks return constants. Every playlist hook makes one static call on
 * Audioplayer_1608747987_575963447e_PlaylistManager, so no playlist state is kept in this object.
 * Since each hook is a constant or a single delegated call, the order in which the base screen
 * calls them has no effect here.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.Service;
import android.content.Intent;

/**
 * The screen of id 1608747987_575963447e, which has no activity of its own: Audioplayer_1608749277_cb2eec4609's screen
 * with this id's title, tracks, files and PlaylistManager.
 */
public class Audioplayer_1608747987_575963447e extends Audioplayer_1608749277_cb2eec4609 {

    @Override
    protected int getTitleResId() {
        return R.string.Audioplayer_1608747987_575963447e_activity_title;
    }

    @Override
    protected int getTrackFilesResId() {
        return R.array.Audioplayer_1608747987_575963447e_track_files;
    }

    @Override
    protected int getTrackTitlesResId() {
        return R.array.Audioplayer_1608747987_575963447e_track_titles;
    }

    @Override
    protected int getTrackDescriptionsResId() {
        return R.array.Audioplayer_1608747987_575963447e_track_descriptions;
    }

    @Override
    protected int getTrackTypesResId() {
        return R.array.Audioplayer_1608747987_575963447e_track_types;
    }

    @Override
    protected int getRowLayoutResId() {
        return R.layout.audio_list_row_audioplayer_1608747987_575963447e;
    }

    /**
     * Both file names embed the id, so this screen's playlist and cache files do not clash with a
     * screen built the same way for another id.
     */
    @Override
    protected String getPlaylistFileName() {
        return "Audioplayer_1608747987_575963447e_playlist.json";
    }

    @Override
    protected String getCacheFileName() {
        return "Audioplayer_1608747987_575963447e_cache.dat";
    }

    /**
     * A nested path: a directory named after the id, with a playlist_1 subfolder inside it.
     */
    @Override
    protected String getPlaylistFolder() {
        return "Audioplayer_1608747987_575963447e/playlist_1";
    }

    /**
     * Returns the manager's class object, not an instance; the return type limits it to Service
     * subclasses.
     */
    @Override
    protected Class<? extends Service> getPlaylistManagerClass() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistManagerPrefix() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getLastPlaylist() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.getLoadedPlaylist();
    }

    /**
     * Counterpart of getLastPlaylist: both use the manager's static loaded-playlist accessors
     * rather than a field of this screen.
     */
    @Override
    protected void setLastPlaylist(Playlist playlist) {
        Audioplayer_1608747987_575963447e_PlaylistManager.setLoadedPlaylist(playlist);
    }

    /**
     * Passes this screen to the manager. The status, expanding, loading and saving checks all take
     * the same argument.
     */
    @Override
    protected PlaylistStatus getPlaylistStatus() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.readStatus(this);
    }

    @Override
    protected boolean isPlaylistExpanding() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.isExpanding(this);
    }

    @Override
    protected boolean isPlaylistLoadingOrExpanding() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    protected boolean isPlaylistSavingOrExpanding() {
        return Audioplayer_1608747987_575963447e_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    protected Intent createPlaylistLoadIntent(String filename) {
        return Audioplayer_1608747987_575963447e_PlaylistManager.createLoadIntent(this, filename);
    }
}
