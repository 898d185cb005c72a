/*
 * Draws or removes a 200-metre circle around each station on the map according to its state, and
 * refreshes a marker's icon, title and snippet before redrawing that circle. One shared instance
 * works on a map and context that init stores in static fields, so init must run before any update
 * call. The circle handle is kept on the StationItem, so the next update can remove it.
 */
package com.quasatia.stopsnearme.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class CircleManager {

    /**
     * Set by init and passed to MarkerIconFactory.getInstance on each marker update.
     */
    static private Context context;
    static private GoogleMap map;

    static private CircleManager instance;

    private CircleManager() {
    }

    static public CircleManager getInstance() {
        if (null == instance)
            instance = new CircleManager();

        return instance;
    }

    /**
     * Overwrites both static fields; after a second call, new circles go to the new map, while
     * circles already drawn stay on the old one.
     */
    static public void init(Context context, GoogleMap map) {
        CircleManager.context = context;
        CircleManager.map = map;
    }

    /**
     * Clears the reference after removal, so a second call does nothing.
     */
    private void removeCircle(StationItem stationItem) {
        if (stationItem.getCircle() != null) {
            stationItem.getCircle().remove();
            stationItem.setCircle(null);
        }
    }

    public void updateCircle(StationItem stationItem) {
        Circle circle;
        // Both geofence states remove any previous circle first, so a state change never leaves
        // two circles at one station; Normal only removes, and returns early when there is nothing
        // to remove.
        switch (stationItem.getState()) {
            case Geofence:
                removeCircle(stationItem);
                // Fill and stroke share one colour, the stroke at alpha 150 against 50 for the
                // fill, with a 1-pixel outline.
                circle = map.addCircle(new CircleOptions().center(stationItem.getPosition()).radius(200).fillColor(Color.argb(50, 66, 133, 244)).strokeColor(Color.argb(150, 66, 133, 244)).strokeWidth(1));
                break;
            case GeofenceReached:
                removeCircle(stationItem);
                circle = map.addCircle(new CircleOptions().center(stationItem.getPosition()).radius(200).fillColor(Color.parseColor("#30DD2C00")).strokeWidth(0));
                break;
            case Normal:
                if(stationItem.getCircle() != null) {
                    stationItem.getCircle().remove();
                    circle = null;
                }
                else
                    return;
                break;
            default:
                return;
        }

        // Reached for the two geofence cases and for Normal with a circle to drop, where null
        // clears the stored reference.
        stationItem.setCircle(circle);
    }

    public void updateMarker(StationItem stationItem, Marker marker) {
        MarkerIconFactory.getInstance(context).updateMarker(stationItem, marker);

        marker.setTitle(stationItem.getTitle());
        marker.setSnippet(stationItem.getSnippet());

        // Changes the existing marker; updateOptions does the same work for a marker that is not
        // yet created.
        updateCircle(stationItem);
    }

    public void updateOptions(StationItem stationItem, MarkerOptions markerOptions) {
        MarkerIconFactory.getInstance(context).updateOptions(stationItem, markerOptions);

        markerOptions.title(stationItem.getTitle());
        markerOptions.snippet(stationItem.getSnippet());

        updateCircle(stationItem);
    }


}
