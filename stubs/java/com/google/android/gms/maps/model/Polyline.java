// Stand-in for Google Maps' Polyline: keeps its points, colour and width so a run can read them;
// draws nothing. Made by GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private boolean removed;

    /** Not in the real API: GoogleMap.addPolyline makes polylines through this. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public float getWidth() { return width; }

    public int getColor() { return color; }

    public void remove() { removed = true; }

    /** Not in the real API: whether remove() or the map's clear() took this line off. */
    public boolean isRemoved() { return removed; }
}
