// Plain stand-in for the Facebook SDK's AppEventsLogger: app activation is not reported anywhere;
// the stand-in only notes whether the app was last activated or deactivated.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private static boolean active;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Context context) {
        active = true;
    }

    public static synchronized void deactivateApp(Context context) {
        active = false;
    }

    /** Stand-in only: true after activateApp until deactivateApp. */
    public static synchronized boolean isAppActive() {
        return active;
    }
}
