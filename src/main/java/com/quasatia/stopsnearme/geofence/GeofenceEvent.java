/*
 * Carries a geofence id and a lifecycle status, posted over EventBus by the geofence manager and
 * service.
 */
package com.quasatia.stopsnearme.geofence;

public class GeofenceEvent {

    public static enum Status {
        ADDING_FAILED, ADDED, REMOVE_FAILED, REMOVED,TRIGGERED;
    }

    public GeofenceEvent(String requestId, Status status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String requestId;
    public Status status;
}
