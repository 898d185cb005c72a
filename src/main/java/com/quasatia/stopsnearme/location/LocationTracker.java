/*
 * Gets location fixes for the app in two ways. startTracking asks the system LocationManager for a
 * single update from the best provider, first showing a dialog that links to location settings if
 * GPS is off. That update is forwarded to whichever LocationUpdateCallback is in listener.
 * getLastLocation instead reads the fused provider's cached fix through the shared
 * LocationClientManager client. Requesting and stopping updates both do nothing when neither fine
 * nor coarse location permission is granted.
 */
package com.quasatia.stopsnearme.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.quasatia.stopsnearme.animation.MessageDialog;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.google.android.gms.location.LocationServices;

public class LocationTracker {
    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Must be set before a fix arrives; a fix that comes while it is null is dropped.
     */
    public LocationUpdateCallback listener;

    /**
     * The same callback instance is passed to requestSingleUpdate and to removeUpdates, so
     * stopTracking can cancel a pending request.
     */
    private LocationListenerAdapter locationCallback = new LocationListenerAdapter() {
        @Override
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            if(listener != null) {
                listener.onLocation(location);
            }
        }
    };

    public LocationTracker(Activity activity) {
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdate(Context context) {
        // Either permission is enough to go on; with neither, no request is made and the callback
        // never fires.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Criteria criteria = new Criteria();
        // Passing false means disabled providers are also considered, so the choice does not
        // depend on which providers are switched on.
        String bestProvider = locationManager.getBestProvider(criteria, false);

        // Request a single location update from the best available provider
        locationManager.requestSingleUpdate(bestProvider, locationCallback, Looper.myLooper());
    }

    /**
     * The dialog does not block: it only offers a button that opens the system location settings
     * screen, and startTracking carries on without waiting.
     */
    private void promptEnableGps(final Activity activity) {
        MessageDialog.getInstance(activity)
                .show(false, LocalizedStrings.getStringResource(activity.getApplicationContext(),"turnon_location_service"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goToSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(goToSettings);
                    }
                });
    }
    /**
     * Return the last known location from the fused location provider.
     * @return location, or null without location permission
     */
    @SuppressWarnings("MissingPermission")
    public Location getLastLocation(Context context) {
        // Either fine or coarse permission is enough here; without both, null is returned before
        // the fused client is touched.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return LocationServices.FusedLocationApi.getLastLocation(LocationClientManager.getInstance(context).getClient());
        }
        else {
            return null;
        }
    }

    /**
     * Return location provider for custom use.
     * @return location manager
     */
    public LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Start tracking location. Prompts to enable GPS if it is turned off.
     */
    public void startTracking(Activity activity) {
        Context appContext = activity.getApplicationContext();
        // This check only triggers the prompt; the update request below is made whether or not GPS
        // is on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            promptEnableGps(activity);
        }
        // Register the listener with the Location Manager to receive location updates
        requestLocationUpdate(appContext);
    }

    public void setLastLocation(Location lastLocation){
        this.lastLocation = lastLocation;
    }

    /**
     * Stop tracking location. Does nothing without location permission.
     */
    public void stopTracking(Activity activity) {
        // Uses the same either-permission rule as the request path, so any registered callback can
        // be removed.
        if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Remove the listener previously added
        locationManager.removeUpdates(locationCallback);
    }
}
