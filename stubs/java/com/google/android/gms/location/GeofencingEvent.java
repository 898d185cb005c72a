// Plain stand-in for Google Play services' GeofencingEvent: reads the transition, the triggering
// geofences and location from the extras that the stand-in GeofencingApi puts on the intent it
// sends through a geofence's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_ERROR = "gms.location.geofence.error";
    static final String EXTRA_TRANSITION = "gms.location.geofence.transition";
    static final String EXTRA_IDS = "gms.location.geofence.request_ids";
    static final String EXTRA_LATITUDES = "gms.location.geofence.latitudes";
    static final String EXTRA_LONGITUDES = "gms.location.geofence.longitudes";
    static final String EXTRA_RADII = "gms.location.geofence.radii";
    static final String EXTRA_TRANSITION_TYPES = "gms.location.geofence.transition_types";
    static final String EXTRA_LOCATION = "gms.location.geofence.location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** The fill-in intent the stand-in sends for one transition of one or more geofences. */
    static Intent toIntent(int transition, List<Geofence> geofences, Location location) {
        int n = geofences.size();
        ArrayList<String> ids = new ArrayList<>(n);
        double[] latitudes = new double[n];
        double[] longitudes = new double[n];
        float[] radii = new float[n];
        int[] types = new int[n];
        for (int i = 0; i < n; i++) {
            Geofence geofence = geofences.get(i);
            ids.add(geofence.getRequestId());
            latitudes[i] = geofence.getLatitude();
            longitudes[i] = geofence.getLongitude();
            radii[i] = geofence.getRadius();
            types[i] = geofence.getTransitionTypes();
        }
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_LATITUDES, latitudes)
                .putExtra(EXTRA_LONGITUDES, longitudes)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_TRANSITION_TYPES, types)
                .putExtra(EXTRA_LOCATION, location);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            double[] latitudes = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] longitudes = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            int[] types = intent.getIntArrayExtra(EXTRA_TRANSITION_TYPES);
            geofences = new ArrayList<>(ids.size());
            for (int i = 0; i < ids.size(); i++) {
                // Each rebuilt geofence carries only the request id, circle and transition types
                // from the extras; any other setting is lost here, unlike Play services, whose
                // triggering geofences keep everything they were registered with.
                geofences.add(new Geofence.Builder()
                        .setRequestId(ids.get(i))
                        .setCircularRegion(latitudes[i], longitudes[i], radii[i])
                        .setTransitionTypes(types[i])
                        .build());
            }
        }
        return new GeofencingEvent(
                intent.getIntExtra(EXTRA_ERROR, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences,
                intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences of this transition, or null when the intent carries none. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
