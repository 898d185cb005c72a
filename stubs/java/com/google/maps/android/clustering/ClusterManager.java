// Stand-in for the maps utility library's ClusterManager: groups its items by distance at the
// camera's zoom and hands the groups to its renderer, synchronously on the calling thread so runs
// are deterministic; no background threads, no animation.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Items closer than this many dp on screen at the current zoom are grouped. */
    private static final double GROUP_DISTANCE_DP = 100.0;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private Float lastIdleZoom;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    /** Takes effect at the next cluster(). */
    public void addItem(T item) {
        items.add(item);
    }

    /** Takes effect at the next cluster(). */
    public void clearItems() {
        items.clear();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    /**
     * Groups the items at the camera's current zoom and has the renderer draw them. Going through
     * the items in the order they were added, each item not yet taken starts a group at its own
     * position and takes every untaken item within GROUP_DISTANCE_DP (a square, on the Web Mercator
     * world of 256 * 2^zoom dp).
     */
    public void cluster() {
        double zoom = map.getCameraPosition().zoom;
        double span = GROUP_DISTANCE_DP / (256.0 * Math.pow(2, zoom));
        int n = items.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng p = items.get(i).getPosition();
            x[i] = (p.longitude + 180.0) / 360.0;
            double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
            y[i] = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
        boolean[] taken = new boolean[n];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            if (taken[i]) continue;
            taken[i] = true;
            List<T> group = new ArrayList<>();
            group.add(items.get(i));
            for (int j = i + 1; j < n; j++) {
                // The library moves an item to a later cluster whose seed is nearer; here an item
                // stays with the first group that takes it.
                if (!taken[j] && Math.abs(x[j] - x[i]) <= span && Math.abs(y[j] - y[i]) <= span) {
                    taken[j] = true;
                    group.add(items.get(j));
                }
            }
            clusters.add(new ItemGroup<>(items.get(i).getPosition(), group));
        }
        renderer.onClustersChanged(clusters);
    }

    /** Re-clusters on the first idle and whenever the zoom differs from the last idle's. */
    @Override
    public void onCameraIdle() {
        float zoom = map.getCameraPosition().zoom;
        if (lastIdleZoom == null || lastIdleZoom != zoom) {
            lastIdleZoom = zoom;
            cluster();
        }
    }

    /**
     * A tap on one of the renderer's markers goes to the cluster or item click listener; any other
     * marker, or no listener, gives false (the map's default handling).
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    private static final class ItemGroup<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items;

        ItemGroup(LatLng position, List<T> items) {
            this.position = position;
            this.items = Collections.unmodifiableList(items);
        }

        @Override
        public LatLng getPosition() { return position; }

        @Override
        public Collection<T> getItems() { return items; }

        @Override
        public int getSize() { return items.size(); }

        @Override
        public String toString() { return "Cluster{position=" + position + ", size=" + items.size() + "}"; }
    }
}
