package com.ixlerel.dev17714.app1085604;

import java.util.Locale;

/**
 * Formats a playback position or duration given in milliseconds.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Minutes and two-digit seconds, as in "0:00" or "75:03".
     */
    public static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
