/*
 * Tests the building blocks the map relies on, outside any screen: directions JSON parsing,
 * bearing computation, station key formats, saving and reloading alerts with Play services' limit
 * of 100, ordering of line loops in the stops database, the station query task, and the saved
 * language with localized texts. ScreenTesting.forget is used to get a new singleton from
 * getInstance, which is how reloading from storage is checked, and the test after
 * forget(StopsDatabase) relies on the bundled database being copied again.
 */
package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.forget;
import static com.quasatia.stopsnearme.ScreenTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quasatia.stopsnearme.animation.Bearings;
import com.quasatia.stopsnearme.animation.DirectionsParser;
import com.quasatia.stopsnearme.database.StationQueryTask;
import com.quasatia.stopsnearme.database.StopsDatabase;
import com.quasatia.stopsnearme.geofence.GeofenceLocationStickyService;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.localization.LanguageManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.map.StationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    /**
     * One application for all tests, from Robolectric.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void directionsParserReadsFirstRouteAndGivesNothingForBodyWithoutRoutes() {
        // One route: bounds, a single leg with distance and duration texts, and an encoded
        // overview polyline.
        String body = "{\"status\":\"OK\",\"routes\":[{"
                + "\"bounds\":{\"southwest\":{\"lat\":38.5,\"lng\":-126.453},\"northeast\":{\"lat\":43.252,\"lng\":-120.2}},"
                + "\"legs\":[{\"distance\":{\"text\":\"1.2 km\"},\"duration\":{\"text\":\"15 mins\"}}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}";
        List<LatLng> path = DirectionsParser.getRoutePoints(body);
        // The three points the encoded polyline must decode to, in order, each checked to 1e-9.
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(3, path.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], path.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], path.get(i).longitude, 1e-9);
        }
        // Bounds are copied corner for corner from the route's southwest and northeast.
        LatLngBounds bounds = DirectionsParser.getBounds(body);
        assertEquals(new LatLng(38.5, -126.453), bounds.southwest);
        assertEquals(new LatLng(43.252, -120.2), bounds.northeast);
        // Distance and duration come back as the leg's text fields.
        assertEquals("1.2 km", DirectionsParser.getDistance(body));
        assertEquals("15 mins", DirectionsParser.getDuration(body));

        // Without any route, point lists and bounds come back null and the texts come back empty,
        // so callers have to handle both.
        String noRoutes = "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
        assertNull(DirectionsParser.getRoutePoints(noRoutes));
        assertNull(DirectionsParser.getBounds(noRoutes));
        assertEquals("", DirectionsParser.getDistance(noRoutes));
        assertEquals("", DirectionsParser.getDuration(noRoutes));
    }

    @Test
    public void computedBearingRunsClockwiseFromNorthAsLocationBearing() {
        LatLng start = new LatLng(11.55, 104.91);
        // Ends due east, north, south, west and north-east of the start.
        LatLng[] ends = {new LatLng(11.55, 104.92), new LatLng(11.56, 104.91), new LatLng(11.54, 104.91),
                new LatLng(11.55, 104.90), new LatLng(11.56, 104.92)};
        // The platform's Location.bearingTo is the reference the computed bearing is checked
        // against.
        Location from = new Location("");
        from.setLatitude(start.latitude);
        from.setLongitude(start.longitude);
        for (LatLng end : ends) {
            Location to = new Location("");
            to.setLatitude(end.latitude);
            to.setLongitude(end.longitude);
            // bearingTo gives -180 to 180; adding 360 and taking % 360 maps it to 0 to 360, e.g.
            // due west -90 gives 270.
            float expected = (from.bearingTo(to) + 360) % 360;
            // Within half a degree for each end.
            assertEquals(expected, Bearings.computeBearing(start, end), 0.5);
        }
    }

    @Test
    public void stationKeysCarryPositionAndTitle() {
        StationItem station = new StationItem(app);
        station.setPosition(new LatLng(11.557073, 104.904512));
        // A marker built from options alone, with no map behind it.
        Marker marker = new Marker(null, new MarkerOptions().position(station.getPosition()).title("Kampuchea Krom Blvd"));
        String requestId = StationItem.keyWithTitle(marker);
        // keyWithTitle joins the position key and the title with a colon.
        assertEquals("11.557073;104.904512:Kampuchea Krom Blvd", requestId);
        // parsePosition gives back the part before the colon and parseTitle the part after it.
        assertEquals(station.getPositionKey(), StationItem.parsePosition(requestId));
        // positionKey of a marker matches toKey of the same position.
        assertEquals(StationItem.toKey(station.getPosition()), StationItem.positionKey(marker));
        assertEquals("Kampuchea Krom Blvd", StationItem.parseTitle(requestId));
    }

    @Test
    public void geofenceManagerSavesAndReloadsAlertsAndNamesRefusal() throws Exception {
        // Fine location is granted before any alert is added.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new manager, no registered geofences and no analytics hits, so the counts below start
        // from zero.
        forget(GeofenceManager.class);
        GeofencingApi.reset();
        Tracker.clearSentHits();
        GeofenceManager manager = GeofenceManager.getInstance(app);
        for (int i = 0; i < 100; i++) {
            // 100 alerts whose ids run "11.5;0:Stop 0" to "11.5;99:Stop 99"; registration uses the
            // part before the colon, so "11.5;7" is i = 7.
            manager.addGeofence(new LatLng(11.5, 104.8 + i / 1000.0), "11.5;" + i + ":Stop " + i);
        }
        idle(0);
        // Registered under the key without its title.
        assertTrue(manager.isRegistered("11.5;7"));
        // The key is also saved in the "geofence" preferences, in the "geofences" string set.
        assertTrue(app.getSharedPreferences("geofence", Context.MODE_PRIVATE).getStringSet("geofences", null).contains("11.5;7"));

        forget(GeofenceManager.class);
        while (shadowOf(app).getNextStartedService() != null) ;
        GeofenceManager reloaded = GeofenceManager.getInstance(app);
        // A new instance starts empty; saved alerts come back only through loadSavedGeofences.
        assertFalse(reloaded.isRegistered("11.5;7"));
        reloaded.loadSavedGeofences();
        assertTrue(reloaded.isRegistered("11.5;7"));
        // Reloading starts the sticky location service.
        assertEquals(GeofenceLocationStickyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Play services takes 100 geofences: the next one is refused, and the refusal says why.
        reloaded.addGeofence(new LatLng(11.6, 104.8), "11.6;104.8:One more");
        // Lets the refusal come back before it is checked.
        idle(0);
        // The 101st alert is not registered, and the last analytics hit names the reason.
        assertFalse(reloaded.isRegistered("11.6;104.8"));
        List<Map<String, String>> hits = Tracker.getSentHits();
        Map<String, String> error = hits.get(hits.size() - 1);
        assertEquals("set-alert-error", error.get("&ea"));
        assertEquals(app.getString(R.string.geofence_trigger_tooManyAlerts), error.get("&el"));
    }

    @Test
    public void stopsDatabaseGivesEachLinesLoopsInOrderAndStationTaskTakesPlainString() throws Exception {
        // A new StopsDatabase, so getInstance opens the database file again.
        forget(StopsDatabase.class);
        StopsDatabase database = StopsDatabase.getInstance(app);
        // Line T's loops stored out of order: order 1 at latitude 12, then order 0 at latitude 11.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("stopsnearme2.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int order : new int[] {1, 0}) {
            ContentValues row = new ContentValues();
            row.put("line", "T");
            // Latitude is 11 + order: order 1 at 12, order 0 at 11, inserted in that order.
            row.put("latitude", 11 + order);
            row.put("longitude", 104.8);
            // order is an SQL keyword, so the column name is quoted.
            row.put("\"order\"", order);
            file.insert("loops", null, row);
        }
        file.close();
        // The cursor comes back already on its first row, whose latitude in column 2 is 11, the
        // order 0 row.
        assertEquals(11, database.queryLoopsByLine("T").getDouble(2), 0);
        List<Double> all = new ArrayList<>();
        // The cursor starts on its first row, so the loop reads before moving; only line T's
        // latitudes are kept.
        for (Cursor loops = database.queryLoops(); !loops.isAfterLast(); loops.moveToNext()) {
            if (loops.getString(1).equals("T")) all.add(loops.getDouble(2));
        }
        // [11.0, 12.0] shows that loops come back sorted by order, not by insertion.
        assertEquals(List.of(11.0, 12.0), all);
        forget(StopsDatabase.class); // the next use copies the bundled database again

        // The task takes a plain string; get() waits for it, and column 6 of the first row holds
        // the queried "4A".
        Cursor stations = (Cursor) new StationQueryTask(app).execute("4A").get();
        assertEquals("4A", stations.getString(6));
    }

    @Test
    public void languageIsKeptAndTextsFollowItWithKeyFallback() throws Exception {
        // A station with both names, to check which one each language gives.
        StationItem station = new StationItem(app);
        station.setName("Russey Keo");
        station.setLocalName("ឫស្សីកែវ");
        forget(LanguageManager.class);
        // A new instance after setLanguage reads "en" back, so the language is stored and not only
        // held in memory.
        LanguageManager.getInstance(app).setLanguage("en");
        forget(LanguageManager.class);
        assertEquals("en", LanguageManager.getInstance(app).getLanguage());
        assertEquals("Russey Keo", LocalizedStrings.getLocalizedName(app, station));
        // English titles are built as "Line x | Station y", and any station number works, 999
        // included.
        assertEquals("Line 1 | Station 10", LocalizedStrings.getTitle(app, "1", "10"));
        assertEquals("Line 1 | Station 999", LocalizedStrings.getTitle(app, "1", "999"));
        // Toggling from English gives the local language.
        LanguageManager.getInstance(app).toggleLanguage();
        assertEquals("ឫស្សីកែវ", LocalizedStrings.getLocalizedName(app, station));
        // The local title is built from the line1 and station resources with the number added as
        // is.
        assertEquals(app.getString(R.string.line1) + " | " + app.getString(R.string.station) + " 999",
                LocalizedStrings.getTitle(app, "1", "999"));
    }
}
