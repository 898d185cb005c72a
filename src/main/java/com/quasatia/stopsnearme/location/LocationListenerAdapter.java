package com.quasatia.stopsnearme.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener that ignores every callback; subclasses override the ones they need.
 */
public class LocationListenerAdapter implements LocationListener {
    /**
     * Empty bodies let a subclass override only onLocationChanged, for example, without stubbing
     * the other three.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
