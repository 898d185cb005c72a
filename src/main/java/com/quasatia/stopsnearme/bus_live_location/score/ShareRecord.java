/*
 * Holds one shared trip for Firebase, which stores its public fields: start and end times from the
 * route events and the matching positions.
 */
package com.quasatia.stopsnearme.bus_live_location.score;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ShareRecord {
  public long startTime;
  public long endTime;
  public LatLng startLocation;
  public LatLng endLocation;

  public ShareRecord(long startTime, long endTime, LatLng startLocation, LatLng endLocation) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.startLocation = startLocation;
    this.endLocation = endLocation;
  }
}
