/*
 * Carries a bus's status text and, after setPosition, a position. hasPosition tells
 * BusMarkerManager whether it can create a marker for an unknown bus.
 */
package com.quasatia.stopsnearme.bus_live_location;

public class BusUpdateEvent {
    String busId;
    String statusText;
    double lat;
    double lng;
    boolean hasPosition = false;
    public float bearing;

    public BusUpdateEvent(String busId, String statusText) {
        this.busId = busId;
        this.statusText = statusText;
    }

    public void setPosition(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        this.hasPosition = true;
    }
}
