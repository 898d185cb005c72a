/*
 * Tells the clustering library how to draw stations: single stations get their icon, text and
 * state circle through CircleManager, and groups get a badge showing their item count. Saved
 * geofences are loaded in the constructor, so the geofence check already sees them on the first
 * render. Any group holding a geofenced station is drawn as individual markers, which keeps every
 * geofenced stop visible.
 */
package com.quasatia.stopsnearme.map;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.animation.BitmapUtils;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collection;
import java.util.Set;

public class StationClusterRenderer extends DefaultClusterRenderer<StationItem> {
    Context context;

    private final StationManager stationManager;
    private final GoogleMap map;

    private final View markerView;
    private final TextView markerText;

    /**
     * One badge view is reused for every cluster; its count text is replaced just before each
     * snapshot.
     */
    private final View multiMarkerView;
    private final TextView multiMarkerText;

    private final GeofenceManager geofenceManager;

    public StationClusterRenderer(Context context, GoogleMap map, ClusterManager<StationItem> clusterManager, StationManager stationManager) {
        super(context, map, clusterManager);

        this.context = context;

        this.map = map;

        markerView = LayoutInflater.from(context).inflate(R.layout.marker, null);
        markerText = (TextView) markerView.findViewById(R.id.textView);
        markerText.setTypeface(FontProvider.getInstance(context).getIconTypeface());

        multiMarkerView = LayoutInflater.from(context).inflate(R.layout.multi_marker, null);
        multiMarkerText = (TextView) multiMarkerView.findViewById(R.id.textView);

        geofenceManager = GeofenceManager.getInstance(context.getApplicationContext());
        // Runs before any rendering callback, so isGeofenced can see the saved registrations from
        // the first draw.
        geofenceManager.loadSavedGeofences();

        this.stationManager = stationManager;
    }

    /**
     * Uses the "latitude;longitude" key format that StationManager also uses, so a station counts
     * as geofenced only when its coordinates match a registration exactly.
     */
    private boolean isGeofenced(StationItem stationItem) { return geofenceManager.isRegistered(stationItem.getPositionKey()); }

    @Override
    protected void onBeforeClusterItemRendered(StationItem station, MarkerOptions markerOptions) {
        // Requires CircleManager.init to have run, because drawing the state circle here uses the
        // map that init stored.
        CircleManager.getInstance().updateOptions(station, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<StationItem> cluster, MarkerOptions markerOptions) {
        // Appending an empty string turns the count into text; for example, a cluster of 12
        // stations shows "12".
        multiMarkerText.setText(cluster.getSize() + "");

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.toBitmap(multiMarkerView)));
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<StationItem>> clusters) {
        Log.d("Cluster", "Cluster changed");
        // Only adds a debug log line; the base class does the actual handling.
        super.onClustersChanged(clusters);
    }

    // Clusters containing a geofenced station are never drawn as a cluster
    @Override
    protected boolean shouldRenderAsCluster(Cluster<StationItem> cluster) {
        // One geofenced item is enough to stop clustering; otherwise the base class decides.
        Collection<StationItem> items = cluster.getItems();

        for (StationItem stationItem : items) {
            if(isGeofenced(stationItem))
                return false;
        }

        return super.shouldRenderAsCluster(cluster);
    }
}
