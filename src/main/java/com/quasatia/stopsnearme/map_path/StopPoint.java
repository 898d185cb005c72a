package com.quasatia.stopsnearme.map_path;

/**
 * A point of a line in the diagram, in fractions of the view: a stop, a path-only bend, or the
 * control point of a curve.
 */
class StopPoint {
    /**
     * Fractions of the view, so 0.5 is the middle whatever its size in pixels.
     */
    float x;
    float y;
    boolean curveControl;
    boolean pathOnly;
    String lineId;
    String stopId;
    Direction direction;

    StopPoint(float x, float y, boolean curveControl, boolean pathOnly, String lineId, String stopId, Direction direction) {
        this.x = x;
        this.y = y;
        this.curveControl = curveControl;
        this.pathOnly = pathOnly;
        this.lineId = lineId;
        this.stopId = stopId;
        this.direction = direction;
    }
}
