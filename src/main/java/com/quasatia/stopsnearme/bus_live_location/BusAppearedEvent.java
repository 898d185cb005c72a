package com.quasatia.stopsnearme.bus_live_location;

/**
 * A bus joined: its marker is drawn at the position.
 */
public class BusAppearedEvent {
    String busId;
    double lat;
    double lng;
    /**
     * Package-private fields: only classes of bus_live_location read them.
     */
    float bearing;

    public BusAppearedEvent(String busId, double lat, double lng, float bearing) {
        this.busId = busId;
        this.lat = lat;
        this.lng = lng;
        this.bearing = bearing;
    }
}
