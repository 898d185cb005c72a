// Plain stand-in for Google Play services' geofencing: keeps the added geofences by request id
// and checks each fix of the stand-in FusedLocationProviderApi against them. A fix at most a
// radius from a geofence's centre is inside. Going from outside to inside sends ENTER, from
// inside to outside sends EXIT (each if the geofence has that transition type) through the
// geofence's PendingIntent, with extras that GeofencingEvent.fromIntent reads; staying inside
// sends nothing more, so an entry fires once until the device has left. The first fix after
// adding fires only as the request's initial trigger says; if a fix is known when geofences are
// added, it is checked just after the add result has been delivered.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    /** Play services' limit of active geofences per app. */
    private static final int MAX_GEOFENCES = 100;

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final Context context;
        final int initialTrigger;
        /** Null until the first fix after adding. */
        Boolean inside;

        Registration(Geofence geofence, PendingIntent pendingIntent, Context context, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
            this.initialTrigger = initialTrigger;
        }
    }

    /** The geofences fired together: one PendingIntent, one transition. */
    private static final class Trigger {
        final PendingIntent pendingIntent;
        final Context context;
        final int transition;
        final List<Registration> registrations = new ArrayList<>();

        Trigger(PendingIntent pendingIntent, Context context, int transition) {
            this.pendingIntent = pendingIntent;
            this.context = context;
            this.transition = transition;
        }
    }

    private static final Map<String, Registration> geofences = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (GeofencingApi.class) {
            int added = 0;
            for (Geofence geofence : request.getGeofences()) {
                if (!geofences.containsKey(geofence.getRequestId())) {
                    added++;
                }
            }
            if (geofences.size() + added > MAX_GEOFENCES) {
                return PendingResults.immediatePendingResult(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
            }
            Context context = client.getContext().getApplicationContext();
            for (Geofence geofence : request.getGeofences()) {
                geofences.put(geofence.getRequestId(),
                        new Registration(geofence, pendingIntent, context, request.getInitialTrigger()));
            }
        }
        if (FusedLocationProviderApi.currentLocation() != null) {
            // Posted twice so the check runs after the result callback the caller sets next.
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            checkLocation(FusedLocationProviderApi.currentLocation());
                        }
                    });
                }
            });
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        synchronized (GeofencingApi.class) {
            for (String id : geofenceRequestIds) {
                geofences.remove(id);
            }
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** Stand-in only: the geofences now registered, in the order they were added. */
    public static synchronized List<Geofence> getRegisteredGeofences() {
        List<Geofence> list = new ArrayList<>();
        for (Registration registration : geofences.values()) {
            list.add(registration.geofence);
        }
        return list;
    }

    /** Stand-in only: removes every geofence (for a fresh run or test). */
    public static synchronized void reset() {
        geofences.clear();
    }

    /** Updates each geofence's inside/outside state for the fix and sends the transitions. */
    static void checkLocation(Location fix) {
        if (fix == null) {
            return;
        }
        List<Trigger> triggers = new ArrayList<>();
        synchronized (GeofencingApi.class) {
            float[] distance = new float[1];
            for (Registration registration : geofences.values()) {
                Geofence geofence = registration.geofence;
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                        geofence.getLatitude(), geofence.getLongitude(), distance);
                boolean inside = distance[0] <= geofence.getRadius();
                Boolean before = registration.inside;
                registration.inside = inside;
                if (before != null && before == inside) {
                    continue;
                }
                // Only ENTER and EXIT are sent; DWELL, which Play services sends after the
                // loitering delay, never fires here.
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                int initialTrigger = inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                if ((geofence.getTransitionTypes() & transition) == 0
                        || (before == null && (registration.initialTrigger & initialTrigger) == 0)) {
                    continue;
                }
                triggerFor(triggers, registration, transition).registrations.add(registration);
            }
        }
        for (Trigger trigger : triggers) {
            List<Geofence> fired = new ArrayList<>();
            for (Registration registration : trigger.registrations) {
                fired.add(registration.geofence);
            }
            try {
                trigger.pendingIntent.send(trigger.context, 0,
                        GeofencingEvent.toIntent(trigger.transition, fired, fix));
            } catch (PendingIntent.CanceledException e) {
                // Play services drops the geofences of a cancelled PendingIntent.
                synchronized (GeofencingApi.class) {
                    geofences.values().removeAll(trigger.registrations);
                }
            }
        }
    }

    private static Trigger triggerFor(List<Trigger> triggers, Registration registration, int transition) {
        for (Trigger trigger : triggers) {
            if (trigger.transition == transition && trigger.pendingIntent.equals(registration.pendingIntent)) {
                return trigger;
            }
        }
        Trigger trigger = new Trigger(registration.pendingIntent, registration.context, transition);
        triggers.add(trigger);
        return trigger;
    }
}
