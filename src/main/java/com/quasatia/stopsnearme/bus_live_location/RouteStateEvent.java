/*
 * Reports sharing starting or ending at a route point. The timestamp is the current time in
 * milliseconds when the event is built.
 */
package com.quasatia.stopsnearme.bus_live_location;

import com.google.android.gms.maps.model.LatLng;

public class RouteStateEvent {
    public ShareState state;
    public LatLng position;
    public long timestamp;

    public RouteStateEvent(ShareState state, LatLng position) {
        this.state = state;
        this.position = position;
        this.timestamp = System.currentTimeMillis();
    }
}
