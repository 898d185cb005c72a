// Stand-in for Google Maps' Marker: keeps its position, texts, icon and rotation so a run can read
// them; draws nothing. Made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotation;
    private final boolean flat;
    private boolean infoWindowShown;
    private boolean removed;

    /** Not in the real API: GoogleMap.addMarker makes markers through this. */
    public Marker(GoogleMap map, MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position");
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.rotation = options.getRotation();
        this.flat = options.isFlat();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    /** Not in the real API: the icon last given, or null for the default marker. */
    public BitmapDescriptor getIcon() { return icon; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public boolean isFlat() { return flat; }

    /** Only one info window is open on a map, so any other marker's window closes. */
    public void showInfoWindow() {
        if (removed) return;
        for (Marker other : map.getMarkers()) {
            if (other != this) other.hideInfoWindow();
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    /** Not in the real API: whether remove() or the map's clear() took this marker off. */
    public boolean isRemoved() { return removed; }
}
