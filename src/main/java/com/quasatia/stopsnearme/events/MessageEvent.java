package com.quasatia.stopsnearme.events;

/**
 * Pairs a message text with its MessageType for posting on the EventBus.
 */
public class MessageEvent {
    public String message;
    public MessageType type;
    public MessageEvent(String message, MessageType type){
        this.message = message;
        this.type = type;
    }
}
