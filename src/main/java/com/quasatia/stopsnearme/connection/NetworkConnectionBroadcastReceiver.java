/*
 * Reads the NetworkInfo parcelable from each received broadcast's extras, logs it with its state,
 * and posts a ConnectivityEvent on the default EventBus.
 */
package com.quasatia.stopsnearme.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        NetworkInfo netInfo = extras.getParcelable ("networkInfo");
        NetworkInfo.State state = netInfo.getState();
        Log.d("TEST Internet", netInfo.toString() +" "+ state.toString());
        // Only CONNECTED counts; CONNECTING, DISCONNECTED, SUSPENDED and UNKNOWN all post false.
        boolean connected = (state == NetworkInfo.State.CONNECTED);
        ConnectivityEvent event = new ConnectivityEvent(connected);
        EventBus.getDefault().post(event);
    }
}
