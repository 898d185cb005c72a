/*
 * Builds the popup shown when a station marker is tapped: a custom-shaped bubble with a title, a
 * snippet and an icon button. Ordinary stations get a white bubble with black text; a station
 * whose geofence was reached gets a reaching message on a coloured fill with white text. The
 * marker's position key finds the StationItem through StationManager, and the item's text is
 * refreshed first, so the window shows freshly computed localized strings.
 */
package com.quasatia.stopsnearme.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.views.PathFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private StationManager stationManager = null;
    private Context context = null;
    private LayoutInflater inflater = null;

    public StationInfoWindowAdapter(Context context, LayoutInflater inflater, StationManager stationManager) {
        this.context = context;
        this.inflater = inflater;
        this.stationManager = stationManager;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Cluster markers and any marker without a matching station key yield null, which makes
        // the map fall back to getInfoContents and then to its default window.
        StationItem station = stationManager.getStation(StationItem.positionKey(marker));

        if (station == null)
            return null;

        // Recomputes the title and snippet on the item itself, so the values read below are
        // current.
        stationManager.refreshStationText(station);

        // A new view is inflated each time the window opens, so no styling from a previous station
        // carries over.
        View window = inflater.inflate(R.layout.marker_window_layout, null);

        PathFactory pathFactory = new PathFactory();
        // The path is drawn in a 260 by 100 coordinate space, which PathShape scales to the
        // drawable's actual bounds.
        PathShape pathShape = new PathShape(pathFactory.getPath(), 260f, 100f);
        ShapeDrawable drawable = new ShapeDrawable(pathShape);
        // A blur radius of 5 with no offset, in half-transparent black, puts an even shadow around
        // the bubble.
        drawable.getPaint().setShadowLayer(5f, 0f, 0f, Color.argb(128, 0, 0, 0));

        TextView windowTitle = (TextView) window.findViewById(R.id.title);
        windowTitle.setTypeface(FontProvider.getInstance(context).getTextTypeface());

        TextView windowSnippet = (TextView) window.findViewById(R.id.snippet);
        windowSnippet.setTypeface(FontProvider.getInstance(context).getTextTypeface());

        TextView windowShareButtonTextView = (TextView) window.findViewById(R.id.sharebuttontextview);
        windowShareButtonTextView.setTypeface(FontProvider.getInstance(context).getIconTypeface());
        windowShareButtonTextView.setText("\ue908");
        windowShareButtonTextView.setTextColor(Color.WHITE);
        windowShareButtonTextView.setTextSize(18);
        windowShareButtonTextView.setGravity(Gravity.CENTER);

        // setTextAlignment exists only from API 17; older devices rely on the gravity set above.
        if (Build.VERSION.SDK_INT >= 17)
            windowShareButtonTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // A reached station swaps roles: the title line shows the localized "reaching_station"
        // string and the snippet line shows the station name.
        if (station.getState() == StationState.GeofenceReached) {
            windowTitle.setText(LocalizedStrings.getStringResource(context, "reaching_station"));
            windowSnippet.setText(station.getTitle());
            drawable.getPaint().setColor(0xFFDD2C00);
            windowTitle.setTextColor(Color.WHITE);
            windowSnippet.setTextColor(Color.WHITE);
        } else {
            Log.d("TEST", "Window: " + station.getTitle() + " | " + station.getSnippet());
            windowTitle.setText(station.getTitle());
            windowSnippet.setText(station.getSnippet());
            drawable.getPaint().setColor(Color.WHITE);
            windowTitle.setTextColor(Color.BLACK);
            windowSnippet.setTextColor(Color.BLACK);
        }

        // setBackground exists only from API 16, so older devices show the window without the
        // shaped drawable.
        if (Build.VERSION.SDK_INT >= 16)
            window.setBackground(drawable);

        return window;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used for stations, since getInfoWindow returns a full view whenever a station is
        // found.
        return null;
    }
}
