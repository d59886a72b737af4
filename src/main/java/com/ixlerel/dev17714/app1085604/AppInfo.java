package com.ixlerel.dev17714.app1085604;

import android.content.Context;

/**
 * The app's name, as the share texts give it.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The string resource of the app's label.
     */
    public static int getNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getAppName(Context context, int nameResId) {
        return context.getString(nameResId);
    }
}
