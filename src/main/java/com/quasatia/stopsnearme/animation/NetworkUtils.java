package com.quasatia.stopsnearme.animation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check and the servers' addresses. Each address is a setting: the system property
 * stopsnearme.NAME when set, else its default.
 */
public class NetworkUtils {

    public static String serverUrl = setting("server_url", "https://bus.example");

    public static String setting(String name, String defaultValue) {
        return System.getProperty("stopsnearme." + name, defaultValue);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
