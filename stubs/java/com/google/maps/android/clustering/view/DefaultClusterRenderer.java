// Stand-in for the maps utility library's DefaultClusterRenderer: turns the clusters it is given
// into plain markers on the stand-in map, at once and without animation; a group is drawn as one
// marker when shouldRenderAsCluster says so, else each item gets its own marker.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Cluster<T>, Marker> clusterMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();

    /**
     * The context and clusterManager arguments are ignored here; the library's renderer uses them,
     * for example to draw marker icons and to handle marker clicks.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /** Called before a single item's marker is added; the default adds nothing to the options. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Called before a group's marker is added; the default adds nothing to the options. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /** Groups of MIN_CLUSTER_SIZE (4) items or more are drawn as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /**
     * Replaces every marker this renderer drew by markers for the new clusters. An item whose info
     * window was open and that is again drawn alone gets it open again.
     */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Set<T> shown = new HashSet<>();
        for (Map.Entry<T, Marker> entry : itemMarkers.entrySet()) {
            if (entry.getValue().isInfoWindowShown()) shown.add(entry.getKey());
            entry.getValue().remove();
        }
        for (Marker marker : clusterMarkers.values()) marker.remove();
        itemMarkers.clear();
        markerItems.clear();
        clusterMarkers.clear();
        markerClusters.clear();

        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                clusterMarkers.put(cluster, marker);
                markerClusters.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                    if (shown.contains(item)) marker.showInfoWindow();
                }
            }
        }
    }

    /** The marker drawn for this item alone, or null when it is inside a group or not drawn. */
    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    /** The marker drawn for this group, or null. */
    public Marker getMarker(Cluster<T> cluster) {
        return clusterMarkers.get(cluster);
    }

    /** The item a single-item marker stands for, or null. */
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    /** The group a group marker stands for, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }
}
