// Stand-in for the maps utility library's PolyUtil: measures a point's distance to a path on a
// flat local projection around the point (fine for paths a few kilometres across).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolyUtil {
    private static final double EARTH_RADIUS_M = 6371009.0;

    private PolyUtil() {
    }

    /**
     * Whether the point lies within toleranceMetres of the path (its segments, or its only point).
     * Segments are treated as straight lines on the local projection whatever geodesic says.
     */
    public static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic, double tolerance) {
        if (polyline == null || polyline.isEmpty()) return false;
        double metresPerDegree = Math.toRadians(1) * EARTH_RADIUS_M;
        double cosLat = Math.cos(Math.toRadians(point.latitude));
        int n = polyline.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng p = polyline.get(i);
            double dLng = p.longitude - point.longitude;
            if (dLng > 180) dLng -= 360;
            if (dLng < -180) dLng += 360;
            xs[i] = dLng * cosLat * metresPerDegree;
            ys[i] = (p.latitude - point.latitude) * metresPerDegree;
        }
        if (n == 1) return Math.hypot(xs[0], ys[0]) <= tolerance;
        for (int i = 1; i < n; i++) {
            if (distanceToSegment(xs[i - 1], ys[i - 1], xs[i], ys[i]) <= tolerance) return true;
        }
        return false;
    }

    /** Distance from the origin to the segment a-b. */
    private static double distanceToSegment(double ax, double ay, double bx, double by) {
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSq = dx * dx + dy * dy;
        double t = lengthSq == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSq));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }
}
