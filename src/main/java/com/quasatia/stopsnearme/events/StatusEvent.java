package com.quasatia.stopsnearme.events;

/**
 * Holds a status text with its MessageType, as an event class of its own.
 */
public class StatusEvent {
    public String message;
    public MessageType type;
    public StatusEvent(String message, MessageType type){
        this.message = message;
        this.type = type;
    }
}
