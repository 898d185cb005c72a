package com.quasatia.stopsnearme.events;

/**
 * Kind of a message or status, either informational or an error.
 */
public enum MessageType {
    Info, Error
}
