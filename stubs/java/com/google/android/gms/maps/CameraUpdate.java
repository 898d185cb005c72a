// Stand-in for Google Maps' CameraUpdate: a plain description of a camera move that the stand-in
// GoogleMap applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this update on a map view of the given size in pixels. Zoom z shows the
     * world 256 * 2^z dp wide (Web Mercator).
     */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        int availableW = widthPx - 2 * padding;
        int availableH = heightPx - 2 * padding;
        // A padding that leaves no room fits the bounds into the whole view instead of failing.
        if (availableW <= 0 || availableH <= 0) {
            availableW = widthPx;
            availableH = heightPx;
        }
        // Bounds across the 180th meridian (west longitude above east) give a negative span here,
        // so maximum zoom, unlike the real map, which wraps.
        double zoomX = zoomToFit(availableW / density, east - west);
        double zoomY = zoomToFit(availableH / density, south - north);
        double fitZoom = Math.min(zoomX, zoomY);
        LatLng center = new LatLng(latitudeOf((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
        return new CameraPosition(center, (float) fitZoom, 0f, 0f);
    }

    private static double zoomToFit(double sizeDp, double worldSpan) {
        if (worldSpan <= 0) return Double.POSITIVE_INFINITY;
        return Math.log(sizeDp / (256.0 * worldSpan)) / Math.log(2);
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - worldY) * 2 * Math.PI)));
    }
}
