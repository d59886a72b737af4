package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for code that has no Context at hand; init gives it the application's.
 */
public final class NetworkUtils {

    private static Context context;

    private NetworkUtils() {
    }

    static void init(Context context) {
        NetworkUtils.context = context.getApplicationContext();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null) && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null) && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
