/*
 * Renders station marker icons by writing a glyph from the icon typeface into one inflated layout,
 * colouring it by station state, and snapshotting that view into a bitmap. A single instance,
 * created on the first getInstance call, holds the view. Each update sets the text and colour and
 * then captures the bitmap straight away, so each icon shows only its own station.
 */
package com.quasatia.stopsnearme.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.BitmapUtils;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.animation.RouteColors;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerIconFactory {

    private static MarkerIconFactory instance;

    /**
     * Shared by every update rather than inflated per marker, so its text and colour must be set
     * just before each snapshot.
     */
    final private View view;
    final private TextView text;

    final Context context;
    /**
     * Inflates without a parent and applies the icon typeface once; only the text and colour
     * change afterwards.
     */
    private MarkerIconFactory(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.marker, null);
        text = (TextView) view.findViewById(R.id.textView);
        text.setTypeface(FontProvider.getInstance(context).getIconTypeface());
    }

    /**
     * Normal stations take the colour that RouteColors gives for their line ID, which is held in
     * the number field; both geofence states share one fixed colour.
     */
    private int colorFor(StationItem stationItem) {
        int color;

        switch (stationItem.getState()) {
            case Normal:
                color = RouteColors.getColor(stationItem.getNumber());
                break;
            case Geofence:
            case GeofenceReached:
                color = 0xFFFF0000;
                break;
            default:
                color = 0xFF000000;
          }

        return color;
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    static public MarkerIconFactory getInstance(Context context) {
        if (null == instance)
            instance = new MarkerIconFactory(context);

        return instance;
    }

    /**
     * Both geofence states share one glyph and Normal uses another; the default branch returns the
     * Normal glyph.
     */
    private String textFor(StationItem stationItem) {
        String character;
        switch (stationItem.getState()) {
            case Normal:
                character = "\ue911";
                break;
            case Geofence:
            case GeofenceReached:
                character = "\ue90b";
                break;
            default:

                character = "\ue911";
          }

        return character;
    }

    public void updateMarker(StationItem stationItem, Marker marker) {
        text.setText(textFor(stationItem));
        text.setTextColor(colorFor(stationItem));

        // A new bitmap descriptor is built on every call, even when the state has not changed.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.toBitmap(view)));
    }

    public void updateOptions(StationItem stationItem, MarkerOptions markerOptions) {
        text.setText(textFor(stationItem));
        text.setTextColor(colorFor(stationItem));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.toBitmap(view)));
    }
}
