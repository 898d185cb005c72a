package com.quasatia.stopsnearme.animation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Connectivity check, the servers' addresses and the request queue. Each address is a setting:
 * the system property stopsnearme.NAME when set, else its default.
 */
public class NetworkUtils {

    /**
     * Read once when the class loads; setting the property later does not change it.
     */
    public static String serverUrl = setting("server_url", "https://bus.example");

    private static RequestQueue requestQueue;

    public static String setting(String name, String defaultValue) {
        // The property key is the name with the prefix, e.g. stopsnearme.server_url.
        return System.getProperty("stopsnearme." + name, defaultValue);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as offline, as does one that is not connected.
        return info != null && info.isConnected();
    }

    /**
     * The app's one request queue: its threads start with the first request and serve every later
     * one.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        // synchronized, so two first callers cannot create two queues.
        if (requestQueue == null) {
            // The application context is kept, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
