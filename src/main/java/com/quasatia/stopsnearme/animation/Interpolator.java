package com.quasatia.stopsnearme.animation;

import com.google.android.gms.maps.model.LatLng;

public interface Interpolator {
/**
 * Interpolates between <code>from</code> and <code>to</code> points based on
 * <code>fraction</code>. A fraction of 0.3 returns a value close to <code>from</code> point.
 *  @param fraction
 *            value between 0 and 1
 * @param from
 *            LatLng corresponding to fraction == 0
 * @param to
 *            LatLng corresponding to fraction == 1*/
        public abstract LatLng interpolate(float fraction, LatLng from, LatLng to);

/**
 * Spherical interpolator.
 */
public class GreatCircleInterpolator implements Interpolator {

        /**
         * Returns the angle between two points, in radians.
         */
         private double haversineAngle(double lat1, double lng1, double lat2, double lng2) {
                // Inputs are in radians; the result is the central angle between the points.
                double dlat = lat1 - lat2;
                double dlng = lng1 - lng2;

                double s1 = Math.sin(dlat / 2);
                double s2 = Math.sin(dlng / 2);

                double t = s1 * s1 + Math.cos(lat1) * Math.cos(lat2) * s2 * s2;
                return 2 * Math.asin(Math.sqrt(t));
        }

        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
                double fromLat = Math.toRadians(from.latitude);
                double fromLng = Math.toRadians(from.longitude);
                double toLat = Math.toRadians(to.latitude);
                double toLng = Math.toRadians(to.longitude);
                double cosFromLat = Math.cos(fromLat);
                double cosToLat = Math.cos(toLat);
                double diff = haversineAngle(fromLat, fromLng, toLat, toLng);
                // Near-identical (or exactly opposite) points give sin(diff) near zero, which
                // would divide by zero below, so from is returned.
                if (Math.sin(diff) < 1E-6){
                        return from;
                }
                // Slerp weights: fraction 0 gives a=1, b=0 (from) and fraction 1 gives a=0, b=1
                // (to).
                double a = Math.sin((1 - fraction) * diff) / Math.sin(diff);
                double b = Math.sin(fraction * diff) / Math.sin(diff);

                // Compute the x, y, z cartesian coordinates.
                double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
                double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
                double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

                // Convert the x, y, z coordinates to the angles latitude and longitude.
                double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
                double lng = Math.atan2(y, x);
                return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }
}

}
