/*
 * Model of one stop, used by the clustering library as a ClusterItem and by the map code to hold
 * the stop's display text, state and drawn circle. The number field stores the line ID and
 * subtitle stores the stop number, as StationManager.addStation sets them. Static helpers build
 * and split string keys of the form "latitude;longitude" and "latitude;longitude:title"; the first
 * form is the station lookup key.
 */
package com.quasatia.stopsnearme.map;

import android.content.Context;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public class StationItem implements ClusterItem {
    private LatLng position;

    private String name;
    private String localName;
    private String number;
    private String subtitle;
    private String title;
    private String snippet;

    private StationState state;
    private boolean inGeofence = false;

    /**
     * Written by CircleManager; it stays non-null while a circle drawn for this station has not
     * been removed.
     */
    private Circle circle;

    private Context context;

    public StationItem(Context context) {
        this.context = context;
    }

    /**
     * Joins the string forms of the two doubles, so LatLng(11.5, 104.9) gives "11.5;104.9";
     * positionKey and getPositionKey produce the same text, so marker lookups hit the same map
     * entry.
     */
    public static String toKey(LatLng position) {
        return position.latitude + ";" + position.longitude;
    }

    public static String keyWithTitle(Marker marker) {
        // Appends ":" and the title, as in "11.5;104.9:Central"; the position part never contains
        // a colon, which parsePosition relies on.
        return marker.getPosition().latitude + ";" + marker.getPosition().longitude + ":" + marker.getTitle();
    }

    public static String positionKey(Marker marker){
        return marker.getPosition().latitude + ";" + marker.getPosition().longitude;
    }

    public static String parsePosition(String positionWithTitleKey) {
        return positionWithTitleKey.split(":")[0];
    }

    public static String parseTitle(String positionWithTitleKey) {
        // Returns the text between the first colon and any next colon, so a title containing ":"
        // comes back cut short; a key with no colon throws ArrayIndexOutOfBoundsException.
        return positionWithTitleKey.split(":")[1];
    }

    public String getName() {
        return name;
    }

    public void setState(StationState state) {
        this.state = state;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInGeofence(boolean inGeofence) {
        this.inGeofence = inGeofence;
    }

    public String getLocalName() { return localName; }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isInGeofence() {
        return inGeofence;
    }

    public String getNumber() {
        return number;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Throws NullPointerException if called before setPosition.
     */
    public String getPositionKey() { return getPosition().latitude + ";" + getPosition().longitude; }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public StationState getState() { return state; }
}
