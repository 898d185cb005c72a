/*
 * Keeps one BusMarker per bus id and updates the map from bus events. While registered with
 * EventBus it handles them on the main thread. Appearing and location events create a marker for
 * an unknown id, or revive and move an existing one. Stopped and update events mark a bus as
 * zombie, and an update also sets its status text. A removed event, or clearAll for every bus,
 * takes markers off the map and out of the table.
 */
package com.quasatia.stopsnearme.bus_live_location;

import android.content.Context;

import com.quasatia.stopsnearme.animation.MapUtils;
import com.google.android.gms.maps.GoogleMap;

import java.util.Collection;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BusMarkerManager {
    private Context context;
    private GoogleMap map;
    /**
     * Maps bus id to its marker, so each id has at most one marker on the map.
     */
    private HashMap<String,BusMarker> markers;

    public BusMarkerManager(Context context, GoogleMap map) {
        markers = new HashMap<>();
        this.context = context;
        this.map = map;
    }

    /**
     * Removes every marker from the map first, then empties the table so later events build fresh
     * markers.
     */
    public void clearAll() {
        Collection<BusMarker> busMarkers = markers.values();
        for(BusMarker marker: busMarkers) {
            marker.removeMarker();
        }
        markers.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusAppearedEvent event) {
        BusMarker existingMarker = markers.get(event.busId);
        BusPosition position = new BusPosition(event.lat, event.lng, event.bearing);

        if (existingMarker == null) {
            BusMarker marker = new BusMarker(context, map, position);
            markers.put(event.busId, marker);
            MapUtils.initialize(context);
        } else {
            existingMarker.setStatus(BusStatus.Alive);
            existingMarker.moveTo(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusLocationEvent event) {
        BusMarker existingMarker = markers.get(event.busId);
        BusPosition position = new BusPosition(event.lat, event.lng, event.bearing);
        if (existingMarker == null) {
            BusMarker marker = new BusMarker(context, map, position);
            markers.put(event.busId, marker);
        } else {
            existingMarker.setStatus(BusStatus.Alive);
            existingMarker.moveTo(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusStoppedEvent event) {
        BusMarker busMarker = markers.get(event.busId);

        if (busMarker != null) {
            busMarker.setSharingStopped();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusUpdateEvent event) {
        BusMarker marker = markers.get(event.busId);

        if (marker == null) {
            if (event.hasPosition) {
                BusPosition position = new BusPosition(event.lat, event.lng, event.bearing);
                BusMarker busMarker = new BusMarker(context, map, position);
                markers.put(event.busId, busMarker);

                busMarker.setStatus(BusStatus.Zombie);
                busMarker.moveTo(position);
                busMarker.setStatusText(event.statusText);
            }
            return;
        }

        marker.setStatus(BusStatus.Zombie);
        marker.setStatusText(event.statusText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusRemovedEvent event) {
        BusMarker marker = markers.get(event.busId);
        if (marker != null) {
            marker.removeMarker();
            markers.remove(event.busId);
        }
    }
}
