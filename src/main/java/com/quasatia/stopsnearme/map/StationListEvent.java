/*
 * Event posted once every line query has finished loading stations; ADDED is its only kind.
 */
package com.quasatia.stopsnearme.map;

public class StationListEvent {

    public enum StationListChangeKind {
        ADDED
    }

    public StationListChangeKind kind;

    public StationListEvent(StationListChangeKind kind) {
        this.kind = kind;
    }
}
