/*
 * Gives this install a bus id that stays the same across runs. The first call builds the device
 * name, a dash and a random UUID, then saves the result in the private bus preferences with apply.
 * Later calls read the saved value back.
 */
package com.quasatia.stopsnearme.bus_live_location;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasatia.stopsnearme.animation.DeviceNames;

import java.util.UUID;

public class BusIdStore {
    public static String getOrCreateBusId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bus", Context.MODE_PRIVATE);
        String busId;

        if (prefs.contains("bus_id")) {
            busId = prefs.getString("bus_id", "");
        } else {
            String deviceName = DeviceNames.getDeviceName();
            busId = deviceName + "-" + UUID.randomUUID().toString();
            prefs.edit().putString("bus_id", busId).apply();
        }

        return busId;
    }
}
