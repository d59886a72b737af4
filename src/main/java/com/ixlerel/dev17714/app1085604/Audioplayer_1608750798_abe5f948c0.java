/*
 * Fills in this screen's part of the shared superclass by overriding its hooks. Resource hooks
 * give the title, the track file, title, description and type arrays, and the row layout. String
 * hooks give the playlist file, cache file and folder. Each playlist hook, including the status
 * and busy checks, delegates to a static method of
 * Audioplayer_1608750798_abe5f948c0_PlaylistManager, which is also returned as the service class,
 * so nothing is stored in this class.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.Service;
import android.content.Intent;

/**
 * The screen of id 1608750798_abe5f948c0, which has no activity of its own: Audioplayer_1608749277_cb2eec4609's screen
 * with this id's title, tracks, files and PlaylistManager.
 */
public class Audioplayer_1608750798_abe5f948c0 extends Audioplayer_1608749277_cb2eec4609 {

    @Override
    protected int getTitleResId() {
        return R.string.Audioplayer_1608750798_abe5f948c0_activity_title;
    }

    @Override
    protected int getTrackFilesResId() {
        return R.array.Audioplayer_1608750798_abe5f948c0_track_files;
    }

    @Override
    protected int getTrackTitlesResId() {
        return R.array.Audioplayer_1608750798_abe5f948c0_track_titles;
    }

    @Override
    protected int getTrackDescriptionsResId() {
        return R.array.Audioplayer_1608750798_abe5f948c0_track_descriptions;
    }

    @Override
    protected int getTrackTypesResId() {
        return R.array.Audioplayer_1608750798_abe5f948c0_track_types;
    }

    @Override
    protected int getRowLayoutResId() {
        return R.layout.audio_list_row_audioplayer_1608750798_abe5f948c0;
    }

    /**
     * Each name carries this screen's id, keeping its playlist and cache separate from the files
     * of sibling screens on the same superclass.
     */
    @Override
    protected String getPlaylistFileName() {
        return "Audioplayer_1608750798_abe5f948c0_playlist.json";
    }

    @Override
    protected String getCacheFileName() {
        return "Audioplayer_1608750798_abe5f948c0_cache.dat";
    }

    @Override
    protected String getPlaylistFolder() {
        return "Audioplayer_1608750798_abe5f948c0/playlist_21";
    }

    @Override
    protected Class<? extends Service> getPlaylistManagerClass() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistManagerPrefix() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.getActionPrefix();
    }

    /**
     * The last playlist is kept through static calls with no context, whereas the status and busy
     * checks below pass this activity.
     */
    @Override
    protected Playlist getLastPlaylist() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setLastPlaylist(Playlist playlist) {
        Audioplayer_1608750798_abe5f948c0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected PlaylistStatus getPlaylistStatus() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.readStatus(this);
    }

    @Override
    protected boolean isPlaylistExpanding() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.isExpanding(this);
    }

    @Override
    protected boolean isPlaylistLoadingOrExpanding() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    protected boolean isPlaylistSavingOrExpanding() {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.isSavingOrExpanding(this);
    }

    /**
     * The filename goes to the manager unchanged, and the intent is built with this activity as
     * its context.
     */
    @Override
    protected Intent createPlaylistLoadIntent(String filename) {
        return Audioplayer_1608750798_abe5f948c0_PlaylistManager.createLoadIntent(this, filename);
    }
}
