package com.quasatia.stopsnearme.alerts;

import android.content.Context;

import com.quasatia.stopsnearme.geofence.GeofenceEvent;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.map.CircleManager;
import com.quasatia.stopsnearme.map.StationEvent;
import com.quasatia.stopsnearme.map.StationItem;
import com.quasatia.stopsnearme.map.StationManager;
import com.quasatia.stopsnearme.map.StationState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Turns a station's arrival alert on and off through GeofenceManager, and keeps the station's
 * state, marker and circle in step with the geofence events.
 */
public class GeofenceAlertManager {
    private final StationManager stationManager;
    /**
     * At most one reached station is held; a later reached one replaces it, and reset clears it.
     */
    private StationItem reachedStation;

    public GeofenceAlertManager(Context context, StationManager stationManager, GoogleMap map) {
        this.stationManager = stationManager;
    }

    /**
     * Removes the station's alert when it has one, else registers one with the request id
     * "position:title" that AppGeofenceService parses.
     */
    public void toggleAlert(Context context, GoogleMap map, StationItem station) {
        GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
        Marker marker = stationManager.getMarker(station);
        // Registration is looked up by position key, while add and remove take the key with the
        // title from the marker.
        if (geofenceManager.isRegistered(station.getPositionKey())) {
            geofenceManager.removeGeofence(StationItem.keyWithTitle(marker));
        } else {
            geofenceManager.addGeofence(station.getPosition(), StationItem.keyWithTitle(marker));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeofenceEvent event) {
        StationItem station = stationManager.getStation(event.requestId);
        // Events whose request id matches no station are ignored.
        if (station == null) return;

        if (event.status == GeofenceEvent.Status.ADDED) {
            station.setState(StationState.Geofence);
        } else if (event.status == GeofenceEvent.Status.REMOVED) {
            // A reached station keeps its look until reset, although its alert is used up.
            if (station.getState() != StationState.GeofenceReached) {
                station.setState(StationState.Normal);
            }
        } else {
            // Any other status changes nothing and posts no event.
            return;
        }
        refreshState(station);
        // Posted after the redraw, so subscribers see the station already in its new state.
        EventBus.getDefault().post(new StationEvent(event.requestId, StationEvent.StationChangeKind.UPDATED));
    }

    /**
     * Redraws the station's marker and circle in its state; a reached station is kept for reset.
     */
    public void refreshState(StationItem station) {
        if (station == null) return;

        // Only a reached station is remembered; other states leave an earlier one in place.
        if (station.getState() == StationState.GeofenceReached) {
            reachedStation = station;
        }
        Marker marker = stationManager.getMarker(station);
        // With a marker shown, the marker is updated; otherwise only the circle.
        if (marker != null) {
            CircleManager.getInstance().updateMarker(station, marker);
        } else {
            CircleManager.getInstance().updateCircle(station);
        }
    }

    /**
     * Returns the reached station, if any, to normal.
     */
    public void reset() {
        if (reachedStation == null) return;

        StationItem station = reachedStation;
        // Cleared first, so a second reset returns early.
        reachedStation = null;
        station.setState(StationState.Normal);
        refreshState(station);
        // Keyed by position key, where onEvent posts the event's request id.
        EventBus.getDefault().post(new StationEvent(station.getPositionKey(), StationEvent.StationChangeKind.UPDATED));
    }
}
