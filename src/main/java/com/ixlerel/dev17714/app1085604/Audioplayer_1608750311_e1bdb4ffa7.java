/*
 * Supplies this screen's settings to the superclass by overriding its hooks. These return resource
 * ids for the title, the four track arrays and the row layout; fixed names for the playlist file,
 * the cache file and the playlist folder; and the PlaylistManager service class. The playlist
 * hooks keep no state of their own: each forwards to a static method of
 * Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager, so that class answers for this screen's
 * playlist and status.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.Service;
import android.content.Intent;

/**
 * The screen of id 1608750311_e1bdb4ffa7, which has no activity of its own: Audioplayer_1608749277_cb2eec4609's screen
 * with this id's title, tracks, files and PlaylistManager.
 */
public class Audioplayer_1608750311_e1bdb4ffa7 extends Audioplayer_1608749277_cb2eec4609 {

    @Override
    protected int getTitleResId() {
        return R.string.Audioplayer_1608750311_e1bdb4ffa7_activity_title;
    }

    @Override
    protected int getTrackFilesResId() {
        return R.array.Audioplayer_1608750311_e1bdb4ffa7_track_files;
    }

    @Override
    protected int getTrackTitlesResId() {
        return R.array.Audioplayer_1608750311_e1bdb4ffa7_track_titles;
    }

    @Override
    protected int getTrackDescriptionsResId() {
        return R.array.Audioplayer_1608750311_e1bdb4ffa7_track_descriptions;
    }

    @Override
    protected int getTrackTypesResId() {
        return R.array.Audioplayer_1608750311_e1bdb4ffa7_track_types;
    }

    @Override
    protected int getRowLayoutResId() {
        return R.layout.audio_list_row_audioplayer_1608750311_e1bdb4ffa7;
    }

    /**
     * The playlist and cache names carry this screen's id, so they stay apart from the files of
     * the other screens that extend the same superclass.
     */
    @Override
    protected String getPlaylistFileName() {
        return "Audioplayer_1608750311_e1bdb4ffa7_playlist.json";
    }

    @Override
    protected String getCacheFileName() {
        return "Audioplayer_1608750311_e1bdb4ffa7_cache.dat";
    }

    @Override
    protected String getPlaylistFolder() {
        return "Audioplayer_1608750311_e1bdb4ffa7/playlist_17";
    }

    @Override
    protected Class<? extends Service> getPlaylistManagerClass() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistManagerPrefix() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.getActionPrefix();
    }

    /**
     * Read and written by static calls with no context passed, unlike the status checks below,
     * which hand this activity to the manager.
     */
    @Override
    protected Playlist getLastPlaylist() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setLastPlaylist(Playlist playlist) {
        Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected PlaylistStatus getPlaylistStatus() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.readStatus(this);
    }

    @Override
    protected boolean isPlaylistExpanding() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.isExpanding(this);
    }

    @Override
    protected boolean isPlaylistLoadingOrExpanding() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    protected boolean isPlaylistSavingOrExpanding() {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.isSavingOrExpanding(this);
    }

    /**
     * The filename is passed on unchanged, and the manager builds the intent with this activity as
     * its context.
     */
    @Override
    protected Intent createPlaylistLoadIntent(String filename) {
        return Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.createLoadIntent(this, filename);
    }
}
