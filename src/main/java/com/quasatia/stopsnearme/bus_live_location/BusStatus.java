/*
 * Picks which layout BusMarker renders for a bus icon.
 */
package com.quasatia.stopsnearme.bus_live_location;

enum BusStatus {
    Alive,
    Zombie,
}
