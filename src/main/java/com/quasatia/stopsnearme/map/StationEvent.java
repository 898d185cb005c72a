/*
 * Event that carries a station ID and a change kind; UPDATED is the only kind.
 */
package com.quasatia.stopsnearme.map;

public class StationEvent {

    public enum StationChangeKind {
        UPDATED
    }

    public String id;
    public StationChangeKind kind;

    public StationEvent(String id, StationChangeKind kind) {
        this.id = id;
        this.kind = kind;
    }
}
