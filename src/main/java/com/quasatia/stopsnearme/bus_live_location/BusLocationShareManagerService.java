/*
 * Runs as an Android service that shares this device's position as a live bus over the app socket
 * while the device stays within 30 meters of a route. onCreate connects a GoogleApiClient and
 * loads the bus id. onConnected connects the socket and loads the route points from a
 * LoopQueryTask, then runs checkLocationValid. That check watches 1 s location fixes: the first
 * fix on the route emits bus:join and switches to 5 s updates that each emit bus:move, while a fix
 * off the route ends the service. Leaving the route or losing the socket calls stopSelf, and
 * onDestroy then emits bus:stopped-sharing and posts the sharing state as false.
 */
package com.quasatia.stopsnearme.bus_live_location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quasatia.stopsnearme.AppLifecycleEvent;
import com.quasatia.stopsnearme.AppLifecycleState;
import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.database.LoopQueryTask;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.quasatia.stopsnearme.socket.AppComponent;
import com.quasatia.stopsnearme.notification.AnalyticsLogger;
import com.quasatia.stopsnearme.scores.SharerService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLocationShareManagerService extends Service implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Built and connected in onCreate; both location requests go through it, and onDestroy
     * disconnects it.
     */
    private GoogleApiClient apiClient;
    /**
     * Assigned in onConnected, before any code that uses its socket can run.
     */
    AppComponent socketManager;
    String busId;
    /**
     * The last fix sent as bus:move, and null until the first one. It supplies the fallback
     * bearing and gates sendStopSharing and the lifecycle re-post.
     */
    Location lastLocation;
    /**
     * Kept in a field so the listener can unregister itself once a fix on the route is found.
     */
    LocationListener routeCheckListener;
    /**
     * Counts failed connection checks since the socket was last found connected.
     */
    private int socketRetryCount;
    /**
     * How many failed connection checks in a row are tolerated before sharing stops.
     */
    private int maxAttempts = 3;
    /**
     * Polyline used by isOnRoute. onConnected fills it before checkLocationValid first reads it.
     */
    List<LatLng> routePoints;

    /**
     * Registered by startLocationUpdates once the device has joined as a bus. It runs every 5 s.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("ShareManager", "location changed "+ location);

            LatLng nextLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The route is checked before the socket, so no move is emitted for a fix that is off
            // the route.
            boolean inRoute = isOnRoute(nextLatLng);

            Log.d("ShareManager", "isOnRoute: "+ inRoute);

            if (!inRoute) {
                notifyMovedOutOfBus();
                // stopSelf leads to onDestroy, which removes updates and announces that sharing
                // stopped.
                stopSelf();
                return;
            }

            if (!socketManager.socket.connected()) {
                // Asks the socket to reconnect, but the move below is still emitted on this update
                // while the count is within maxAttempts.
                socketManager.socket.connect();
                socketRetryCount++;

                // With maxAttempts 3, sharing stops on the fourth update in a row that finds the
                // socket disconnected.
                if (socketRetryCount > maxAttempts) {
                    notifySocketNotConnected();
                    stopSelf();
                    return;
                }
            } else {
                socketRetryCount = 0;
            }

            // Posted on every accepted update, so subscribers keep seeing sharing as active.
            EventBus.getDefault().post(new SharingStateEvent(true));

            JSONObject busInfo = new JSONObject();
            try {
                busInfo.put("id", busId);

                // Prefers the fix's own bearing. Without one, the first fix sends 0.0, and later
                // fixes send the bearing from the previous fix. For example, a fix due east of the
                // last one gives about 90 degrees.
                if (location.hasBearing()) {
                    double direction = location.getBearing();
                    busInfo.put("direction", direction);
                } else {
                    if (lastLocation == null) {
                        busInfo.put("direction", 0.0);
                    } else {
                        float bearing = lastLocation.bearingTo(location);
                        busInfo.put("direction", bearing);
                    }
                }

                JSONObject locationObj = new JSONObject();
                locationObj.put("lat", location.getLatitude());
                locationObj.put("lng", location.getLongitude());
                busInfo.put("location", locationObj);

                socketManager.socket.emit("bus:move", busInfo);
                Log.i("ShareManageer", "send bus move");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stored after the emit, so the next fix computes its fallback bearing from this one.
            lastLocation = location;
        }
    };

    /**
     * Shows the localized stop notice with the bus icon when a fix falls off the route.
     */
    private void notifyMovedOutOfBus() {
        Log.i("ShareManager", "moved out of bus");
        String status = LocalizedStrings.getStringResource(getApplicationContext(), "moved_out_of_bus_route_sharing_stop");
        AnalyticsLogger notifier = new AnalyticsLogger();
        notifier.showNotification(getApplicationContext(), R.mipmap.bus_0, status, false);
    }

    /**
     * Announces this device as a bus with its id, display name from SharerService, bearing and
     * position. It then posts a RouteStateEvent Started at the join point. The route check calls
     * it once, on the first fix that is on the route.
     */
    private void joinBus(Location location) {
        Log.d("ShareManager", "joining");
        JSONObject busInfo = new JSONObject();
        try {
            // bus id
            busInfo.put("id", busId);

            // bus name
            String deviceName = SharerService.getName(getApplicationContext());
            busInfo.put("name", deviceName);

            // direction
            busInfo.put("direction", location.getBearing());

            // location
            JSONObject locationObj = new JSONObject();
            locationObj.put("lat", location.getLatitude());
            locationObj.put("lng", location.getLongitude());
            busInfo.put("location", locationObj);

            socketManager.socket.emit("bus:join", busInfo);

            LatLng routeFollowingPoint = new LatLng(location.getLatitude(), location.getLongitude());
            RouteStateEvent stateEvent = new RouteStateEvent(ShareState.Started, routeFollowingPoint);

            EventBus.getDefault().post(stateEvent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a localized string by key and posts it as an Info MessageEvent for the UI to show.
     */
    private void showMessage(String messageKey) {
        String messageText =  LocalizedStrings.getStringResource(getApplicationContext(), messageKey);
        MessageEvent event = new MessageEvent(messageText, MessageType.Info);
        EventBus.getDefault().post(event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private boolean isOnRoute(LatLng point) {
        // PolyUtil treats the route as geodesic segments and accepts points within 30 meters of
        // any of them.
        return PolyUtil.isLocationOnPath(point, routePoints, true, 30);
    }

    /**
     * Same notification path as notifyMovedOutOfBus, used when reconnect attempts run out.
     */
    private void notifySocketNotConnected() {
        String status = LocalizedStrings.getStringResource(getApplicationContext(), "socket_not_connected");
        AnalyticsLogger notifier = new AnalyticsLogger();
        notifier.showNotification(getApplicationContext(), R.mipmap.bus_0, status, false);
    }

    /**
     * Requests high-accuracy fixes every 5 s into locationListener. If neither fine nor coarse
     * permission is granted, it only logs a warning, and no fixes arrive.
     */
    private void startLocationUpdates(LatLng point) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        long fiveSeconds = 5000;
        locationRequest.setFastestInterval(fiveSeconds);
        locationRequest.setInterval(fiveSeconds);
        // request location
        if (ActivityCompat.checkSelfPermission(BusLocationShareManagerService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(BusLocationShareManagerService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w("ShareManager", "Warning locatin permission not allowed");
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
        }
    }

    private void loadBusId() {
        // Delegates to BusIdStore, so the id stays the same across service runs.
        busId = BusIdStore.getOrCreateBusId(getApplicationContext());
    }

    /**
     * Acts only if at least one bus:move was sent, because it reports lastLocation. It posts
     * RouteStateEvent Ended at that point and emits bus:stopped-sharing with the last bearing and
     * position.
     */
    private void sendStopSharing() {
        if (lastLocation != null) {
            LatLng lastPoint = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            RouteStateEvent routeStateEvent = new RouteStateEvent(ShareState.Ended, lastPoint);
            EventBus.getDefault().post(routeStateEvent);

            try {
                JSONObject locationObj = new JSONObject();
                locationObj.put("lat", lastLocation.getLatitude());
                locationObj.put("lng", lastLocation.getLongitude());

                JSONObject busObj = new JSONObject();
                busObj.put("id", busId);
                busObj.put("direction", lastLocation.getBearing());
                busObj.put("location", locationObj);
                socketManager.socket.emit("bus:stopped-sharing", busObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gate run once the route is loaded: sharing needs a connected socket and a first fix that
     * lies on the route.
     */
    private void checkLocationValid() {
        Log.d("ShareManager", "checkLocationValid");
        // sharing needs a connected socket
        if (!socketManager.socket.connected()) {
            Log.w("Socket", "Socket is not connected-> cant share");
            showMessage("socket_not_connected");
            stopSelf();
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        long oneSecond = 1000;
        // A 1 s interval gets the first fix for the route decision quickly.
        locationRequest.setInterval(oneSecond);
        locationRequest.setFastestInterval(oneSecond);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // request location
        if (ActivityCompat.checkSelfPermission(BusLocationShareManagerService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(BusLocationShareManagerService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w("ShareManager", "Warning locatin permission not allowed");
        } else {
            routeCheckListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LatLng nextLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    boolean inRoute = isOnRoute(nextLatLng);

                    if (inRoute) {
                        Log.d("ShareManager", "checkLocationValid -> In Route");
                        String status = LocalizedStrings.getStringResource(getApplicationContext(), "start_sharing_location");
                        MessageEvent event = new MessageEvent(status, MessageType.Info);
                        EventBus.getDefault().post(event);
                        // Joining happens before the listener switch, so bus:join goes out before
                        // any bus:move.
                        joinBus(location);

                        // switch to location
                        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, routeCheckListener);
                        // Replaces the 1 s check listener with the 5 s sharing listener.
                        startLocationUpdates(nextLatLng);
                    } else {
                        Log.d("ShareManager", "checkLocationValid -> Not in Route");
                        showMessage("not_on_the_bus_route");
                        // One fix off the route is enough to end the service before it ever joins.
                        stopSelf();
                    }
                }
            };
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, routeCheckListener);
        }
    }

    /**
     * Updates are removed only while the client is connected, because FusedLocationApi needs a
     * connected client. The client is disconnected either way.
     */
    private void stopLocationUpdates() {
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        }
        apiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("ShareManager", "googleAPI client connected");
        socketManager = AppComponent.getInstance(getApplicationContext());

        // The socket connect starts here, so it can finish while the route query runs and before
        // checkLocationValid tests it.
        if (!socketManager.socket.connected()) {
            socketManager.socket.connect();
        }

        // A fresh list on every connection, so points from an earlier connection are not added
        // twice.
        routePoints = new ArrayList<>();
        LoopQueryTask loopQueryTask = new LoopQueryTask(getApplicationContext()) {
            protected void processCursor(Cursor cursor) {
                super.onPostExecute(cursor);
                // Reads columns 2 and 3 as latitude and longitude from the cursor's current row
                // through the last row.
                while (!cursor.isAfterLast()) {
                    double lat = cursor.getDouble(2);
                    double lng = cursor.getDouble(3);
                    LatLng point = new LatLng(lat, lng);
                    routePoints.add(point);

                    cursor.moveToNext();
                }

                cursor.close();

                // Runs only after every point is loaded, since the route check needs the whole
                // path.
                checkLocationValid();
            }

            @Override
            protected void onPostExecute(Object o) {
                processCursor((Cursor) o);
            }
        };
        loopQueryTask.execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("ShareManager", "googleAPI connection suspended");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ShareManager", "onCreate()");
        // A new service run starts with no failed socket checks.
        socketRetryCount = 0;

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        apiClient.connect();
        loadBusId();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        Log.d("ShareManager", "onDestroy");
        stopLocationUpdates();
        sendStopSharing();
        EventBus.getDefault().post(new SharingStateEvent(false));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AppLifecycleEvent event) {
        if(event.state == AppLifecycleState.Started && lastLocation != null) {
            // post the current sharing state again once a move has been shared
            EventBus.getDefault().post(new SharingStateEvent(true));
        }
    }
}
