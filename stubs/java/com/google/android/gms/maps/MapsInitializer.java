// Stand-in for Google Maps' MapsInitializer: the stand-in map needs no set-up, so it only
// remembers that it was asked.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean initialized;

    public static synchronized int initialize(Context context) {
        initialized = true;
        // Always success here; the real one can return an error code.
        return 0;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
