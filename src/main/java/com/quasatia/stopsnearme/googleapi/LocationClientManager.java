/*
 * Singleton that owns a GoogleApiClient set up for LocationServices and registers itself as the
 * client's connection and failure callback. Callers connect and disconnect through it. At most one
 * ConnectionListener may be set, and it receives each callback. Failures and suspensions are also
 * announced as Info MessageEvents on the default EventBus, whether or not a listener is set.
 */
package com.quasatia.stopsnearme.googleapi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.greenrobot.eventbus.EventBus;

public class LocationClientManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Holds one listener at a time: setListener replaces it, and null stops forwarding.
     */
    private ConnectionListener listener;

    private Context context;
    private GoogleApiClient client;

    private static LocationClientManager instance;

    private LocationClientManager(Context context) {
        this.context = context;
        buildClient();
    }

    /**
     * The context passed on the first call is kept for the singleton's lifetime; contexts passed
     * on later calls are ignored.
     */
    public static LocationClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationClientManager(context);
        }
        return instance;
    }

    private void buildClient() {
        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
    }

    public GoogleApiClient getClient() {
        return client;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect(){
        // connect is asynchronous; the outcome arrives later in onConnected or onConnectionFailed.
        client.connect();
    }
    public void disconnect(){
        client.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GoogleApiClient", "connected");
        // With no listener set, a successful connection is only logged.
        if (listener != null){
            listener.onConnected();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (listener != null){
            listener.onConnectionFailed(connectionResult);
        }
        // Typed Info even for a failure, so subscribers that filter on Error will not see it.
        MessageEvent event = new MessageEvent("Google API Connection Failed: "+connectionResult.getErrorMessage(), MessageType.Info);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (listener != null){
            // The suspension cause code is dropped, since the listener method takes no argument.
            listener.onConnectionSuspended();
        }
        MessageEvent event = new MessageEvent("Google API onConnectionSuspended", MessageType.Info);
        EventBus.getDefault().post(event);
    }
}
