package com.quasatia.stopsnearme.events;

/**
 * Event type with no fields or behaviour; only its class identifies it.
 */
public class PlaceholderEvent {
}
