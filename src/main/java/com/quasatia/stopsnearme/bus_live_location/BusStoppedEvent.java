/*
 * Tells BusMarkerManager to mark this bus id as zombie.
 */
package com.quasatia.stopsnearme.bus_live_location;

public class BusStoppedEvent {
    String busId;

    public BusStoppedEvent(String busId) {
        this.busId = busId;
    }
}
