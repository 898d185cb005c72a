// Stand-in for Google Maps' Circle: keeps centre, radius and colours so a run can read them; draws
// nothing. Made by GoogleMap.addCircle.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean removed;

    /** Not in the real API: GoogleMap.addCircle makes circles through this. */
    public Circle(CircleOptions options) {
        if (options.getCenter() == null) throw new NullPointerException("null center");
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() { return center; }

    public double getRadius() { return radius; }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }

    public float getStrokeWidth() { return strokeWidth; }

    public void remove() { removed = true; }

    /** Not in the real API: whether remove() or the map's clear() took this circle off. */
    public boolean isRemoved() { return removed; }
}
