package com.quasatia.stopsnearme.bus_live_location;

/**
 * A bus moved: its marker is animated to the position; bearing 361 means unknown.
 */
public class BusLocationEvent {
    String busId;
    double lat;
    double lng;
    /**
     * 361 lies outside 0 to 360, so it cannot be mistaken for a real bearing.
     */
    float bearing;

    public BusLocationEvent(String busId, double lat, double lng, float bearing) {
        this.busId = busId;
        this.lat = lat;
        this.lng = lng;
        this.bearing = bearing;
    }
}
