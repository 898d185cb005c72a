/*
 * Tells BusMarkerManager to remove the marker for this bus id.
 */
package com.quasatia.stopsnearme.bus_live_location;

public class BusRemovedEvent {
    String busId;

    public BusRemovedEvent(String busId) {
        this.busId = busId;
    }
}
