package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's podcast settings, kept in the default shared preferences.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}
