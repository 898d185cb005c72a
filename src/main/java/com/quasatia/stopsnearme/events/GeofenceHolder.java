package com.quasatia.stopsnearme.events;

import com.quasatia.stopsnearme.scores.GeofenceCallback;

/**
 * Wraps a sharer so it can travel as an event.
 */
public class GeofenceHolder {
    public GeofenceCallback sharer;
    public GeofenceHolder(GeofenceCallback sharer){
        this.sharer = sharer;
    }
}
