// Plain stand-in for Google Play services' fused location provider: there is no device, so a run
// feeds fixes with setMockLocation. Each fix becomes the last location, goes to every registered
// LocationListener on its looper (the main looper unless one is given) and is checked against
// the geofences of the stand-in GeofencingApi. A listener registered while a fix is known gets
// that fix too, as a device would report its current position. Registrations of a client that
// has since been disconnected are dropped instead of called. Removing updates through a client
// that is not connected throws, as Play services does.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {

    private static final class Registration {
        final GoogleApiClient client;
        final LocationListener listener;
        final Looper looper;

        Registration(GoogleApiClient client, LocationListener listener, Looper looper) {
            this.client = client;
            this.listener = listener;
            this.looper = looper;
        }
    }

    private static final List<Registration> registrations = new ArrayList<>();
    private static Location lastLocation;

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location current = currentLocation();
        return current == null ? null : new Location(current);
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        return requestLocationUpdates(client, request, listener, null);
    }

    /**
     * No connected check here, unlike removeLocationUpdates; Play services throws
     * IllegalStateException for a client that is not connected. The request's interval and
     * priority are ignored; fixes come only from setMockLocation.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        Registration registration = new Registration(client, listener, looper != null ? looper : Looper.getMainLooper());
        Location current;
        synchronized (FusedLocationProviderApi.class) {
            removeListener(listener);
            registrations.add(registration);
            current = lastLocation;
        }
        if (current != null) {
            deliver(registration, current);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (client != null && !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        synchronized (FusedLocationProviderApi.class) {
            removeListener(listener);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** Makes location the device's position: see the comment at the top of this file. */
    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
        final Location fix = new Location(location);
        List<Registration> targets;
        synchronized (FusedLocationProviderApi.class) {
            lastLocation = fix;
            targets = new ArrayList<>(registrations);
        }
        for (Registration registration : targets) {
            deliver(registration, fix);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GeofencingApi.checkLocation(fix);
            }
        });
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** Stand-in only: the listeners now registered, in registration order. */
    public static synchronized List<LocationListener> getRegisteredListeners() {
        List<LocationListener> listeners = new ArrayList<>();
        for (Registration registration : registrations) {
            listeners.add(registration.listener);
        }
        return listeners;
    }

    /** Stand-in only: forgets the last location and every listener (for a fresh run or test). */
    public static synchronized void reset() {
        registrations.clear();
        lastLocation = null;
    }

    static synchronized Location currentLocation() {
        return lastLocation;
    }

    private static void removeListener(LocationListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    private static void deliver(final Registration registration, final Location fix) {
        new Handler(registration.looper).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FusedLocationProviderApi.class) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                    if (registration.client != null && !registration.client.isConnected()) {
                        registrations.remove(registration);
                        return;
                    }
                }
                registration.listener.onLocationChanged(new Location(fix));
            }
        });
    }
}
