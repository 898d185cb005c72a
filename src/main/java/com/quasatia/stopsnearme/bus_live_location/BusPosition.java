/*
 * Holds a bus position and bearing, passed to BusMarker on creation and on each move.
 */
package com.quasatia.stopsnearme.bus_live_location;

public class BusPosition {
    double lat;
    double lng;
    float bearing;

    public BusPosition(double lat, double lng, float bearing) {
        this.lat = lat;
        this.lng = lng;
        this.bearing = bearing;
    }
}
