/*
 * Posted on EventBus to say whether this device is sharing its location.
 */
package com.quasatia.stopsnearme.bus_live_location;

public class SharingStateEvent {
    public boolean sharing;

    public SharingStateEvent(boolean isSharing) {
        this.sharing = isSharing;
    }
}
