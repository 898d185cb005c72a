package com.quasatia.stopsnearme.events;

import com.quasatia.stopsnearme.scores.GeofenceCallback;

/**
 * Wraps a GeofenceCallback so it can travel as an event.
 */
public class GeofenceHolder {
    public GeofenceCallback geofence;
    public GeofenceHolder(GeofenceCallback geofence){
        this.geofence = geofence;
    }
}
