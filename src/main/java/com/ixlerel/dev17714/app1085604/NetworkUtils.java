/*
 * Answers whether any network, or a Wi-Fi one, is connected, from the ConnectivityManager's active
 * network. init must run first: both checks go through the stored application Context, which is
 * null until then.
 */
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
        NetworkInfo info = activeNetwork();
        return (info != null) && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return (info != null) && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Null when no network is active, which both checks read as not connected.
     */
    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
