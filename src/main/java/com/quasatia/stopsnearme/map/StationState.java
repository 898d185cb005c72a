package com.quasatia.stopsnearme.map;

/**
 * Display state of a station with respect to its geofence.
 */
public enum StationState {
    Normal,
    Geofence,
    GeofenceReached
}
