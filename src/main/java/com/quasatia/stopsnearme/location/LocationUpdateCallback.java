/*
 * Receives each location fix that LocationTracker's single-update request delivers.
 */
package com.quasatia.stopsnearme.location;

import android.location.Location;

public interface LocationUpdateCallback {
    void onLocation(Location location);
}
