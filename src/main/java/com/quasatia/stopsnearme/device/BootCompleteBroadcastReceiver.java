/*
 * On each broadcast it receives, logs and calls clearAll on the GeofenceManager singleton,
 * obtained with the receiving context.
 */
package com.quasatia.stopsnearme.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quasatia.stopsnearme.geofence.GeofenceManager;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Geofence", "reset geofences");
        GeofenceManager.getInstance(context).clearAll();
    }
}
