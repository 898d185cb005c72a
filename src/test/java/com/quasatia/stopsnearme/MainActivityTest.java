/*
 * Starts the real main activity with fine location granted, lets its background loading finish and
 * checks the result on the map: camera target and zoom, station markers, route polylines in line
 * colours, the top-score banner name and the ad request. It then loads the stations a second time
 * and checks that re-clustering shows the same number of markers.
 */
package com.quasatia.stopsnearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.quasatia.stopsnearme.map.StationManager;
import com.quasatia.stopsnearme.scores.SharerService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsStationsRoutesBannerAndAd() throws Exception {
        // Granted before the activity is built, so it starts with location already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round sleeps 50 ms of real time so background threads can finish, then runs 100 ms
        // of main-looper work they posted: about 1.5 s of wall time and 3 s of looper time in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        GoogleMap map = SupportMapFragment.mapOf(activity, R.id.map);
        // The start camera: a fixed longitude, checked to three decimals, at zoom 14.
        assertEquals(104.9053, map.getCameraPosition().target.longitude, 0.001);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        // More than 16 markers, so the stations were added, either as stations or as clusters.
        assertTrue(map.getMarkers().size() > 16);

        // Each line's route is drawn in its own colour, e.g. line 1 green and line 2 red.
        Set<Integer> colours = new HashSet<>();
        for (Polyline polyline : map.getPolylines()) {
            // Empty polylines are skipped, so only drawn routes add their colour.
            if (!polyline.getPoints().isEmpty()) colours.add(polyline.getColor());
        }
        // These route colours have alpha 0xF0, unlike the 0xFF colours with the same RGB that the
        // line diagram test expects.
        assertTrue(colours.contains(0xF086BF86));
        assertTrue(colours.contains(0xF0E67373));

        TextView bannerName = activity.findViewById(R.id.topScoreView).findViewById(R.id.title);
        // The banner title shows the name SharerService gives for this activity.
        assertEquals(SharerService.getName(activity), bannerName.getText().toString());
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isAdRequested());

        // Loading the stations again replaces them: no station is drawn twice.
        int markers = map.getMarkers().size();
        // stationManager is a private field of the activity, read by reflection.
        StationManager stations = ReflectionHelpers.getField(activity, "stationManager");
        stations.loadStations();
        ScreenTesting.waitFor(() -> stations.findStation("13", "1") != null);
        ScreenTesting.pass(500);
        // cluster() forces the cluster manager to render again, so the marker count below reflects
        // the reloaded items.
        stations.getClusterManager().cluster();
        // Same count as before the reload: reloaded stations replace the old ones instead of
        // adding to them.
        assertEquals(markers, map.getMarkers().size());
    }
}
