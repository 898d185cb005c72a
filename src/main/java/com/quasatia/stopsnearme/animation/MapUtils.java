package com.quasatia.stopsnearme.animation;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

public class MapUtils {

    /**
     * Makes the map library ready for icons and camera updates made outside a map's own callbacks.
     */
    public static void initialize(Context context) {
        // Needed before icon or camera factories are used without a ready map.
        MapsInitializer.initialize(context);
    }
}
