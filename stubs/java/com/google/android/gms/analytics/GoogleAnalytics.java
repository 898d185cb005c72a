// Plain stand-in for Google Analytics' GoogleAnalytics: makes Trackers; nothing is sent anywhere
// (the trackers keep their hits, see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource (an R.xml id) is not read by the stand-in. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
