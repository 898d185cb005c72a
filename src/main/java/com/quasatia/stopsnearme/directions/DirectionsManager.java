/*
 * Draws one walking route at a time on a Google map and remembers which station it belongs to. A
 * route is handed over first through setResult, and select then draws that stored result for the
 * tapped station and fits the camera to its bounds, so setResult must come before select for the
 * route to match. The station's shown or hidden state lives in its geofence flag. Selecting the
 * same station again toggles its route off or back on. A null station posts an info message on the
 * EventBus instead.
 */
package com.quasatia.stopsnearme.directions;

import android.content.Context;
import android.util.Log;

import com.quasatia.stopsnearme.animation.DpConverter;
import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.map.StationItem;
import com.quasatia.stopsnearme.map.StationManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.greenrobot.eventbus.EventBus;

public class DirectionsManager {
    private final Context context;
    private final GoogleMap map;
    private final StationManager markerProvider;
    /**
     * Starts as a fresh StationItem rather than null, so getMarker(selected) always receives an
     * object; replaced only after a route is drawn for a different station.
     */
    private StationItem selected;
    private Polyline polyline;
    /**
     * Stays set after drawing, so reselecting a station redraws this same route.
     */
    private DirectionsResult result;

    public DirectionsManager(Context context, GoogleMap map, StationManager markerProvider) {
        this.context = context;
        this.map = map;
        this.markerProvider = markerProvider;
        this.selected = new StationItem(context);
    }

    /**
     * Draw route from result
     * @param color - color of route
     */
    private boolean drawRoute(int color) {
        if(result == null) {
            Log.w("Directions", "Warning! result of direction is null");
            return false;
        }
        PolylineOptions rectLine = new PolylineOptions().addAll(result.path);
        rectLine.width(DpConverter.dpToPx(context, 6));
        rectLine.color(color);
        polyline = map.addPolyline(rectLine);

        int padding = 250; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(result.bounds, padding);
        map.animateCamera(cu);
        return true;
    }

    private void clearRoute(){
        if(polyline != null)
            polyline.remove();
    }

    /**
     * select reads this flag back through isInGeofence to know whether the station's route is
     * showing.
     */
    private void setSelectedState(StationItem station, boolean selectedState) {
       station.setInGeofence(selectedState);
    }

    /**
     * Set direction result for displaying later on
     * @param result - route to draw on the next selection
     */
    public void setResult(DirectionsResult result) {
        this.result = result;
    }

    /**
     * Select this station to draw route and display information window
     * @param station - station to select
     * @param color - color of route
     */
    public void select(StationItem station, int color) {
        if(station != null) {
            Marker marker = markerProvider.getMarker(station);
            if(marker == null)
                return;
            Marker currentSelectedMarker = markerProvider.getMarker(selected);
            // selecting the current station again toggles its route
            if (marker.equals(currentSelectedMarker)) {
                // Flag off means no route is shown: draw it and raise the flag, or leave it
                // lowered when there is nothing to draw.
                if(!station.isInGeofence()) {
                    if(drawRoute(color)) {
                        setSelectedState(station, true);
                        return;
                    }
                    setSelectedState(station, false);
                }
                else {
                    clearRoute();
                    setSelectedState(station, false);
                }
            }
            else {
                // When no station has a marker yet, there is no old route or flag to clear.
                if(currentSelectedMarker != null) {
                    clearRoute();
                    setSelectedState(this.selected, false);
                }
                // If drawing fails, selected keeps the previous station even though its flag was
                // just lowered.
                if(drawRoute(color)) {
                    setSelectedState(station, true);
                    this.selected = station;
                }
            }
        }
        else {
            // show snackbar
            MessageEvent event = new MessageEvent(LocalizedStrings.getStringResource(context, "issue_showing_direction"),MessageType.Info);
            EventBus.getDefault().post(event);
        }
    }
}
