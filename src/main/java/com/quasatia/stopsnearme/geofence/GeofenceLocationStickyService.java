/*
 * Keeps a high-accuracy fused location request active for as long as the service runs. onCreate
 * builds and connects a GoogleApiClient, onConnected starts the updates, and onDestroy removes
 * them and disconnects. The listener ignores every fix it receives. GeofenceManager starts the
 * service when a geofence is added or loaded, and stops it once no registered ids remain.
 */
package com.quasatia.stopsnearme.geofence;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GeofenceLocationStickyService extends Service implements GoogleApiClient.ConnectionCallbacks {
    private GoogleApiClient client;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }
    };

    private void startLocationUpdates(){
        LocationRequest locationRequest = LocationRequest.create();
        // Requests a fix at most every 20 s, and only after the device has moved at least 50 m.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(50f);
        locationRequest.setFastestInterval(20000l);
        locationRequest.setInterval(20000l);

        // Updates are skipped only when neither fine nor coarse permission is granted; either one
        // is enough.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            Log.w("GeoService","Warning locatin permission not allowed");
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(client,locationRequest,locationListener);
    }

    private void stopLocationUpdates(){
        // removeLocationUpdates needs a connected client; disconnect runs in every case, so a stop
        // before onConnected still ends the pending connection.
        if (client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener);
        }
        client.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is used only through startService and stopService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GeoService","googleAPI client connected");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Nothing is re-requested here; updates start again only if onConnected is called again.
        Log.d("GeoService","googleAPI connection suspended");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GeoService","onCreate()");
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        client.connect();
    }

    @Override
    public void onDestroy() {
        Log.d("GeoService","onDestroy");
        // Removes the same listener instance that was registered, so the request is identified and
        // dropped, then disconnects the client.
        stopLocationUpdates();
        super.onDestroy();
    }
}
