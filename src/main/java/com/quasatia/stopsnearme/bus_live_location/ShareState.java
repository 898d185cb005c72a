/*
 * Says whether a RouteStateEvent marks sharing starting or ending.
 */
package com.quasatia.stopsnearme.bus_live_location;

public enum ShareState { Started, Ended }
