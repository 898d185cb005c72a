// Plain stand-in for the app's debug logger: log writes the message to android.util.Log at
// debug level under the tag "DebugLog".
package com.debug.log;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d("DebugLog", message);
    }
}
