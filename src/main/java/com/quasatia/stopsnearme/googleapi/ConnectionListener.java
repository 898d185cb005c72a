/*
 * Receives the Google API client connection callbacks that LocationClientManager forwards, without
 * the Bundle or the cause code.
 */
package com.quasatia.stopsnearme.googleapi;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionListener {
    void onConnected();
    void onConnectionFailed(ConnectionResult connectionResult);
    void onConnectionSuspended();

}
