/*
 * Handles the geofence transition intents that Play services delivers through the PendingIntent
 * registered by GeofenceManager. onCreate connects the shared location client and creates a
 * main-thread Handler. onHandleIntent then runs on the IntentService worker thread and reloads the
 * registered ids from preferences. For each entered geofence whose parsed id is registered, it
 * shows a notification and, 200 ms later, posts a TRIGGERED GeofenceEvent on the main thread. Each
 * triggered geofence is then removed from Play services, so an alert fires only once.
 */
package com.quasatia.stopsnearme.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quasatia.stopsnearme.notification.AnalyticsLogger;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.map.StationItem;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppGeofenceService extends IntentService {
    protected static final String TAG = AppGeofenceService.class.getSimpleName();

    private Handler handler;

    public AppGeofenceService() {
        super(TAG);
    }
    private boolean isRegistered(GeofenceManager manager, String geofenceId){
        return manager.isRegistered(geofenceId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper and
        // runnables posted from onHandleIntent execute there.
        handler = new Handler();
        // Need to connect location manager
        LocationClientManager manager = LocationClientManager.getInstance(getApplicationContext());
        // GeofenceManager.removeGeofence returns without removing anything while this client is
        // not connected.
        manager.connect();
        Log.e(TAG,"init AppGeofenceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Geofence","onHandleIntent location");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            Log.e(TAG,"geofencing event error");
            return;
        }

        int transition = geofencingEvent.getGeofenceTransition();

        // Only enter transitions are handled; any other transition type is dropped without
        // logging.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            Log.d("Geofence","TriggeredGeofences "+triggeredGeofences.size()+" [] "+triggeredGeofences);
            final GeofenceManager manager = GeofenceManager.getInstance(getApplicationContext());
            manager.loadSavedGeofences(); // reload registered ids from preferences
            for (int i = 0 ; i < triggeredGeofences.size() ; i++){
                // Registered ids are stored as the parsed position part of the request id, so the
                // same parsing is needed for the lookup to match; Play services knows the whole id.
                final String geofenceId = StationItem.parsePosition(triggeredGeofences.get(i).getRequestId());
                Log.d("Geofence","checking "+geofenceId);
                if (isRegistered(manager, geofenceId)) {
                    Geofence geo = triggeredGeofences.get(i);
                    Log.d("Geofence","Last geo "+geo.getRequestId());
                    final String title = StationItem.parseTitle(geo.getRequestId());
                    new AnalyticsLogger().showGeofenceNotification(getApplicationContext(), title, geofenceId);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The event carries the parsed id, the same form that isRegistered
                            // checked.
                            GeofenceEvent event = new GeofenceEvent(geofenceId, GeofenceEvent.Status.TRIGGERED);
                            EventBus.getDefault().post(event);
                        }
                    }, 200);
                }
                // Runs for registered and unregistered ids alike and passes the full request id,
                // which is what Play services matches; GeofenceManager parses it again when it
                // drops the local entry.
                manager.removeGeofence(triggeredGeofences.get(i).getRequestId());
            }
        }
    }
}
