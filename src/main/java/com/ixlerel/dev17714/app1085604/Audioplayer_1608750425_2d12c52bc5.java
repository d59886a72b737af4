/*
 * Gives the superclass this screen's configuration through its overridden hooks. These return
 * resource ids for the title, the track files, titles, descriptions and types, and the row layout;
 * fixed playlist, cache and folder names; and the service class for playlists. No field is
 * declared here, so every playlist answer comes from a static call on
 * Audioplayer_1608750425_2d12c52bc5_PlaylistManager.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.Service;
import android.content.Intent;

/**
 * The screen of id 1608750425_2d12c52bc5, which has no activity of its own: Audioplayer_1608749277_cb2eec4609's screen
 * with this id's title, tracks, files and PlaylistManager.
 */
public class Audioplayer_1608750425_2d12c52bc5 extends Audioplayer_1608749277_cb2eec4609 {

    @Override
    protected int getTitleResId() {
        return R.string.Audioplayer_1608750425_2d12c52bc5_activity_title;
    }

    @Override
    protected int getTrackFilesResId() {
        return R.array.Audioplayer_1608750425_2d12c52bc5_track_files;
    }

    @Override
    protected int getTrackTitlesResId() {
        return R.array.Audioplayer_1608750425_2d12c52bc5_track_titles;
    }

    @Override
    protected int getTrackDescriptionsResId() {
        return R.array.Audioplayer_1608750425_2d12c52bc5_track_descriptions;
    }

    @Override
    protected int getTrackTypesResId() {
        return R.array.Audioplayer_1608750425_2d12c52bc5_track_types;
    }

    @Override
    protected int getRowLayoutResId() {
        return R.layout.audio_list_row_audioplayer_1608750425_2d12c52bc5;
    }

    /**
     * Both names embed this screen's id, which keeps them distinct from the files of the sibling
     * screens built on the same superclass.
     */
    @Override
    protected String getPlaylistFileName() {
        return "Audioplayer_1608750425_2d12c52bc5_playlist.json";
    }

    @Override
    protected String getCacheFileName() {
        return "Audioplayer_1608750425_2d12c52bc5_cache.dat";
    }

    @Override
    protected String getPlaylistFolder() {
        return "Audioplayer_1608750425_2d12c52bc5/playlist_18";
    }

    @Override
    protected Class<? extends Service> getPlaylistManagerClass() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistManagerPrefix() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.getActionPrefix();
    }

    /**
     * The last playlist goes through the manager's getPlaylist and setPlaylist with no context
     * argument, while the status checks below pass this activity.
     */
    @Override
    protected Playlist getLastPlaylist() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.getPlaylist();
    }

    @Override
    protected void setLastPlaylist(Playlist playlist) {
        Audioplayer_1608750425_2d12c52bc5_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected PlaylistStatus getPlaylistStatus() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.readStatus(this);
    }

    @Override
    protected boolean isPlaylistExpanding() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.isExpanding(this);
    }

    @Override
    protected boolean isPlaylistLoadingOrExpanding() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    protected boolean isPlaylistSavingOrExpanding() {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.isSavingOrExpanding(this);
    }

    /**
     * The manager builds the intent from this activity and the given filename, which is passed on
     * unchanged.
     */
    @Override
    protected Intent createPlaylistLoadIntent(String filename) {
        return Audioplayer_1608750425_2d12c52bc5_PlaylistManager.createLoadIntent(this, filename);
    }
}
