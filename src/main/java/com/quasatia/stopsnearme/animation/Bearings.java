/*
 * Computes the initial great-circle bearing from start to stop, in degrees clockwise from north,
 * within [0, 360).
 */
package com.quasatia.stopsnearme.animation;

import com.google.android.gms.maps.model.LatLng;

public class Bearings {

    public static float computeBearing(final LatLng start, final LatLng stop) {
        final double startLat = Math.toRadians(start.latitude);
        final double startLong = Math.toRadians(start.longitude);
        final double endLat = Math.toRadians(stop.latitude);
        final double endLong = Math.toRadians(stop.longitude);
        final double dLong = endLong - startLong;

        final double y = Math.sin(dLong) * Math.cos(endLat);
        final double x = Math.cos(startLat) * Math.sin(endLat)
                - Math.sin(startLat) * Math.cos(endLat) * Math.cos(dLong);
        // atan2 gives -180..180; adding 360 and then taking % 360 folds that range, so (0,0) to
        // (0,-1) gives -90, which is returned as 270.
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return (float) bearing;
    }
}
