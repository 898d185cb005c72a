/*
 * Registers geofences with Play services and keeps the set of alerted station ids in
 * SharedPreferences. addGeofence sends a request whose PendingIntent targets AppGeofenceService.
 * On success, the callback starts the sticky location service, stores the parsed station id, and
 * posts ADDED plus an info message. removeGeofence removes by the full request id; on success it
 * drops the parsed id and stops the service once the set is empty. Failures post error
 * MessageEvents for the UI. The set is shared with AppGeofenceService, which reloads it on each
 * transition.
 */
package com.quasatia.stopsnearme.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quasatia.stopsnearme.analytics.AnalyticsTracker;
import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.map.StationItem;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GeofenceManager {

    /**
     * Built once in the constructor and reused for every add, so all geofences deliver to
     * AppGeofenceService through the same intent.
     */
    private PendingIntent pendingIntent;
    private static GeofenceManager instance;
    /**
     * Holds station ids as parsed by StationItem.parsePosition, not full request ids; persisted
     * under key "geofences" and accessed through synchronized methods.
     */
    private Set<String> registeredIds = new TreeSet<>();
    private SharedPreferences prefs;
    private Context context;

    private GeofenceManager(Context context){
        this.context = context;
        this.prefs = context.getSharedPreferences("geofence", Context.MODE_PRIVATE);
        createPendingIntent();
    }

    /**
     * Not synchronized; the first context passed is kept for the life of the instance, and later
     * calls ignore their argument.
     */
    public static GeofenceManager getInstance(Context context){
        if (instance == null){
            instance = new GeofenceManager(context);
        }
        return instance;
    }

    private void reportError(String id, String reason){
        // Posts an error MessageEvent for the UI and reports the reason to analytics under
        // "set-alert-error".
        MessageEvent event = new MessageEvent(reason, MessageType.Error);
        EventBus.getDefault().post(event);
        AnalyticsTracker.getInstance(this.context).sendStationAlert("set-alert-error", reason);
    }

    private Geofence buildGeofence(LatLng position, String requestId){
        // Circle of 200 metres that never expires and reports only enter transitions.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(position.latitude, position.longitude, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
        return geofence;
    }

    private void createPendingIntent(){
        Intent geofenceIntent = new Intent(context, AppGeofenceService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT, so each call resolves to the same PendingIntent
        // for AppGeofenceService rather than a new one.
        pendingIntent = PendingIntent.getService(context, 0, geofenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private synchronized void addRegisteredGeofence(String id){
        registeredIds.add(id);
        // Saving after each add keeps preferences in step with the in-memory set, which
        // AppGeofenceService reloads on every transition.
        saveGeofences();
        postAdded(id);
    }

    private void saveGeofences(){
        Log.d("Geo","saving geofences "+registeredIds);
        prefs.edit().putStringSet("geofences", registeredIds).apply();
    }

    private void postAdded(String id){
        GeofenceEvent event = new GeofenceEvent(id, GeofenceEvent.Status.ADDED);
        EventBus.getDefault().post(event);
    }

    private void startGeofenceService(){
        Intent intent = new Intent(context, GeofenceLocationStickyService.class);
        context.startService(intent);
    }

    private synchronized void removeRegisteredGeofence(String geofenceId){
        Log.d("Geo","Remove geofence from registered geos "+geofenceId);
        registeredIds.remove(geofenceId);
        // When the last id goes, the location service is stopped before the empty set is saved.
        if (registeredIds.isEmpty()){
            stopGeofenceService();
        }
        saveGeofences();
        postRemoved(geofenceId);
    }

    private void stopGeofenceService(){
        Intent intent = new Intent(context, GeofenceLocationStickyService.class);
        context.stopService(intent);
    }

    private void postRemoved(String id){
        GeofenceEvent event = new GeofenceEvent(id, GeofenceEvent.Status.REMOVED);
        EventBus.getDefault().post(event);
    }

    private void reportRemoveError(String id){
        MessageEvent event = new MessageEvent(LocalizedStrings.getStringResource(context,"cannot_remove_alert"), MessageType.Error);
        EventBus.getDefault().post(event);
    }

    public synchronized void loadSavedGeofences(){
        // The stored set is copied into this TreeSet rather than kept, so later adds and removes
        // change only the local copy. A non-empty stored set also starts the location service.
        registeredIds.clear();
        Set<String> ids = prefs.getStringSet("geofences",new TreeSet<String>());
        registeredIds.addAll(ids);
        Log.d("Geofence","load saved geofences "+registeredIds);
        if (!ids.isEmpty()){
            startGeofenceService();
        }
    }

    public void addGeofence(LatLng position, final String requestId) {

        Log.d("Geo","request geo id "+requestId);

        GeofencingRequest.Builder geofenceBuilder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes Play services fire an enter event at once if the device is
        // already inside the circle when the geofence is added.
        geofenceBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        Geofence geofence = buildGeofence(position, requestId);
        geofenceBuilder.addGeofence(geofence);
        GeofencingRequest geofencingRequest = geofenceBuilder.build();

        // Without fine location permission the method returns silently: nothing is added and no
        // event is posted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(LocationClientManager.getInstance(context).getClient(), geofencingRequest, pendingIntent);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // The local set stores the parsed station id, while Play services keeps the full
                // requestId; removeGeofence must therefore be given the full id.
                String stationId = StationItem.parsePosition(requestId);
                if (status.isSuccess()) {
                    // Order on success: the service is started, the id is saved and ADDED is
                    // posted, then the info message follows.
                    startGeofenceService();
                    addRegisteredGeofence(stationId);
                    MessageEvent event = new MessageEvent(LocalizedStrings.getStringResource(context, "alert_added"),
                            MessageType.Info);
                    EventBus.getDefault().post(event);
                } else {
                    String reason;
                    // Each of the three known status codes maps to its own localized reason; any
                    // other code gets the default message.
                    switch (status.getStatusCode()){
                        case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                            Log.e("Geofence", "GEOFENCE_NOT_AVAILABLE");
                            reason = LocalizedStrings.getStringResource(context, "geofence_trigger_locationOff");
                            break;
                        case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                            Log.e("Geofence", "GEOFENCE_TOO_MANY_GEOFENCES");
                            reason = LocalizedStrings.getStringResource(context, "geofence_trigger_tooManyAlerts");
                            break;
                        case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                            Log.e("Geofence", "GEOFENCE_TOO_MANY_PENDING_INTENTS");
                            reason = LocalizedStrings.getStringResource(context, "geofence_trigger_tooManyIntent");
                            break;
                        default:
                            Log.e("Geofence", "Error Unknown");
                            reason = LocalizedStrings.getStringResource(context, "geofence_trigger_default");
                    }
                    reportError(stationId, reason);
                }
            }
        });
    }

    /**
     * Expects a parsed station id, as returned by StationItem.parsePosition, not a full request
     * id.
     */
    public synchronized boolean isRegistered(String stationId){
        return registeredIds.contains(stationId);
    }

    public void clearAll() {
        // Only local state is cleared: a fresh empty set is saved and the service stopped, with no
        // call to Play services.
        registeredIds = new TreeSet<>();
        saveGeofences();
        // Clear geofence service
        stopGeofenceService();
    }

    /**
     * Takes the request id the geofence was added with; its parsed position is what
     * removeRegisteredGeofence deletes from the registered set.
     */
    public void removeGeofence(final String requestId){
        Log.d("Geo","Remove geofence");
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }

        // Play services removes geofences by request id, so the list holds the full id exactly as
        // added.
        List<String> list = new ArrayList<>(1);
        list.add(requestId);

        Log.d("Geo", "Removing geofence");
        GoogleApiClient client = LocationClientManager.getInstance(context).getClient();
        // Removal returns early with only a warning while the client is disconnected, leaving the
        // local set unchanged.
        if (!client.isConnected()){
            Log.w("Geofence","API CLIENT IS NOT CONNECTED");
            return;
        }
        PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(client, list);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Log.d("Geo","Remove geofence result "+status);
                if (status.isSuccess()){
                    // The local entry is dropped only after Play services confirms removal; on
                    // failure the id stays registered and an error message is posted.
                    removeRegisteredGeofence(StationItem.parsePosition(requestId));
                } else {
                    reportRemoveError(requestId);
                }
            }
        });
    }
}
