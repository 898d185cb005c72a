// Stand-in for the maps utility library's ClusterItem: an item placed on the map by ClusterManager.
// In the library version the app uses it has only a position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
