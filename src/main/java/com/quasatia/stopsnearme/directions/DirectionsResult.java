/*
 * Holds one directions outcome: either a route with its bounds, duration and distance text, or an
 * error message.
 */
package com.quasatia.stopsnearme.directions;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class DirectionsResult {

    public List<LatLng> path;
    /**
     * True only from the route constructor; when false, only errorMessage is set and the route
     * fields are null.
     */
    public boolean success;
    public String errorMessage;
    public LatLngBounds bounds;
    public String duration;
    public String distance;

    public DirectionsResult(List<LatLng> path, LatLngBounds bounds, String duration, String distance) {
        this.path = path;
        this.bounds = bounds;
        this.duration = duration;
        this.distance = distance;
        this.success = true;
    }

    public DirectionsResult(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
}
