/*
 * Drives the main screen end to end through ScreenTesting.MainScreen: picking a station and
 * getting walking time from the directions server, the direction, alert, location and language
 * buttons, geofence alerts through notification and arrival, cluster taps, snackbars, the location
 * settings prompt, connection-failure dialogs and analytics hits. Each test starts its own screen,
 * setUp resets shared state first, and stopScreen stops whatever screen a test leaves behind. A
 * button's paint colour stands for its state: white when off, coloured when on.
 */
package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.fix;
import static com.quasatia.stopsnearme.ScreenTesting.idle;
import static com.quasatia.stopsnearme.ScreenTesting.reset;
import static com.quasatia.stopsnearme.ScreenTesting.tap;
import static com.quasatia.stopsnearme.ScreenTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.quasatia.stopsnearme.ScreenTesting.MainScreen;
import com.quasatia.stopsnearme.buttons.FontFloatingActionButton;
import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.quasatia.stopsnearme.geofence.AppGeofenceService;
import com.quasatia.stopsnearme.geofence.GeofenceLocationStickyService;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.notification.AnalyticsLogger;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private MainScreen screen;

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void stopScreen() {
        // Null when a test stopped the screen itself.
        if (screen != null) screen.stop();
    }

    /**
     * Tests tap the button's label view and read its paint colour.
     */
    private FontFloatingActionButton button(int id) {
        return screen.activity.findViewById(id);
    }

    /**
     * "latitude;longitude" from the doubles' own string form, e.g. 11.557073 and 104.904512 give
     * "11.557073;104.904512", the form alert ids and saved alerts use.
     */
    private static String key(Marker station) {
        return station.getPosition().latitude + ";" + station.getPosition().longitude;
    }

    /** Taps the alert button and waits half a second. */
    private void toggleAlert() {
        // The label is what takes the tap; half a second lets the snackbar and the map update.
        tap(button(R.id.alert_button).label);
        idle(500);
    }

    /**
     * Looks a string up by resource name; an unknown name gives id 0, and getString then throws.
     */
    private static String string(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** A location is known, a station is tapped; the sheet shows it, then the walk from the directions server. */
    private Marker pickStation() throws Exception {
        // A location must be known before the tap, or the screen shows the location-off snackbar
        // instead of asking for a walk.
        LocationServices.FusedLocationApi.setMockLocation(null, fix(11.5600, 104.9000));
        Marker marker = screen.tapStation();
        // Lets the work posted by the tap run before the sheet is read.
        idle(0);
        // The sheet shows the station name after two spaces.
        assertEquals("  " + marker.getTitle(), screen.text(R.id.marker_station));
        // "..." stays in the sheet until the directions answer arrives.
        waitFor(() -> !screen.text(R.id.marker_walking_min).contains("..."));
        return marker;
    }

    @Test
    public void pickStationShowsWalkingTimeAndDistance() throws Exception {
        screen = MainScreen.start();
        Marker marker = pickStation();
        // Spaces, a number, then "min" or "mins", e.g. "  12 mins".
        assertTrue(screen.text(R.id.marker_walking_min).matches(" +\\d+ mins?"));
        // A bar and a distance in metres with spaces around them, e.g. " | 850 m ".
        assertTrue(screen.text(R.id.marker_walking_km).matches(" +\\| +\\d+ m +"));
        // No alert is set yet, so the alert button is white.
        assertEquals(0xFFFFFFFF, button(R.id.alert_button).paint.getColor());
        assertTrue(marker.isInfoWindowShown());
        // Asked again, on the queue the first request started.
        long volleyThreads = ScreenTesting.volleyThreads();
        pickStation();
        assertEquals(volleyThreads, ScreenTesting.volleyThreads());
    }

    @Test
    public void pickStationWithoutLocationSaysLocationIsOff() throws Exception {
        screen = MainScreen.start();
        screen.tapStation();
        idle(500);
        // Snackbars are listed as "text#colour"; this one is the only snackbar, in white text.
        assertEquals(Arrays.asList(string("direction_locationOff") + "#ffffffff"), screen.snackbars());
        // With no location no walk is asked for, so the placeholder stays.
        assertTrue(screen.text(R.id.marker_walking_min).contains("..."));
    }

    @Test
    public void directionButtonDrawsRouteAndClearsIt() throws Exception {
        screen = MainScreen.start();
        Marker marker = pickStation();
        // Polylines before the route; the route adds exactly one.
        int lines = screen.map.getPolylines().size();
        FontFloatingActionButton direction = button(R.id.direction_button);
        tap(direction.label);
        List<Polyline> now = screen.map.getPolylines();
        assertEquals(lines + 1, now.size());
        List<LatLng> route = null;
        // The walk is found by its colour; if no polyline had it, route stays null and the next
        // line throws, failing the test.
        for (Polyline line : now) if (line.getColor() == 0xFF4285F4) route = line.getPoints();
        // The walk starts at the mock location set in pickStation.
        assertEquals(new LatLng(11.56, 104.9), route.get(0));
        // And it ends at the station's latitude, to five decimals.
        assertEquals(marker.getPosition().latitude, route.get(route.size() - 1).latitude, 1e-5);
        // The camera fits the walk: centred between its ends, closer than the start's zoom 14.
        assertEquals((11.56 + marker.getPosition().latitude) / 2, screen.map.getCameraPosition().target.latitude, 1e-3);
        // The start zoom is 14, so above 15 means the camera moved closer.
        assertTrue(screen.map.getCameraPosition().zoom > 15);
        // Coloured while the route is shown, white again once the second tap clears it.
        assertEquals(0xFF4285F4, direction.paint.getColor());
        tap(direction.label);
        assertEquals(lines, screen.map.getPolylines().size());
        assertEquals(0xFFFFFFFF, direction.paint.getColor());
    }

    @Test
    public void alertButtonAddsAndRemovesStopAlert() throws Exception {
        screen = MainScreen.start();
        Marker marker = screen.tapStation();
        // The key is taken before the alert is set, so it can be checked against the alert's
        // stored forms.
        String key = key(marker);
        // Kept to show that the alert changes the station's icon.
        Object normalIcon = marker.getIcon();
        toggleAlert();
        // The geofence request id is the position key, a colon, then the station title.
        assertEquals(key + ":" + marker.getTitle(), GeofencingApi.getRegisteredGeofences().get(0).getRequestId());
        assertTrue(GeofenceManager.getInstance(screen.activity).isRegistered(key));
        List<Circle> circles = screen.map.getCircles();
        // Exactly one alert circle, radius 200, centred on the station.
        assertEquals(1, circles.size());
        assertEquals(200, circles.get(0).getRadius(), 0);
        assertEquals(marker.getPosition(), circles.get(0).getCenter());
        // The station marker is looked up again by position, and its icon now differs from the one
        // before the alert.
        assertNotEquals(normalIcon, screen.markerAt(marker).getIcon());
        // Red while an alert is set: the same colour as error snackbars in the messages test.
        assertEquals(0xFFDD2C00, button(R.id.alert_button).paint.getColor());
        // The tap also shows the alert-added snackbar in white.
        assertTrue(screen.snackbars().contains(string("alert_added") + "#ffffffff"));

        toggleAlert();
        // A second tap removes the alert everywhere: manager, registered geofences and circle.
        assertFalse(GeofenceManager.getInstance(screen.activity).isRegistered(key));
        assertTrue(GeofencingApi.getRegisteredGeofences().isEmpty());
        assertTrue(screen.map.getCircles().isEmpty());
        assertEquals(0xFFFFFFFF, button(R.id.alert_button).paint.getColor());
        // Its location service stopped before its client has connected.
        GeofenceLocationStickyService early = Robolectric.buildService(GeofenceLocationStickyService.class).get();
        // onCreate then onDestroy right away must not throw.
        early.onCreate();
        early.onDestroy();
    }

    @Test
    public void enteringAlertCircleNotifiesAndShowsArrival() throws Exception {
        screen = MainScreen.start();
        Marker marker = screen.tapStation();
        String key = key(marker);
        toggleAlert();

        // 0.001 degrees of latitude is about 111 m north of the station, inside the 200 m circle.
        LocationServices.FusedLocationApi.setMockLocation(null, fix(marker.getPosition().latitude + 0.001, marker.getPosition().longitude));
        // Lets the location change reach the geofencing check before the started-service queue is
        // read.
        idle(0);
        Intent started;
        // Other services may have started first, so the queue is drained until AppGeofenceService
        // appears; an empty queue gives null and ends the test with an exception.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(AppGeofenceService.class.getName()));
        // The started intent is handled right away on the test thread, which posts the
        // notification.
        Robolectric.buildIntentService(AppGeofenceService.class, started).create().handleIntent();
        NotificationManager notifications = (NotificationManager) screen.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification has id 1 and carries the position key without the title, both in its
        // extras and in the intent it opens.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(key, notification.extras.getString("geofence_id"));
        assertEquals(key, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("geofence_id"));
        // The notification text is the station title.
        assertEquals(marker.getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Three seconds for the arrival to show and the camera to move.
        idle(3000);
        assertEquals(marker.getPosition(), screen.map.getCameraPosition().target);
        // Arrival moves the camera onto the station at zoom 16.
        assertEquals(16f, screen.map.getCameraPosition().zoom, 0);
        Marker reached = screen.markerAt(marker);
        assertTrue(reached.isInfoWindowShown());
        // The reached station's info window reads the reaching text, " / ", then the title.
        assertEquals(string("reaching_station") + " / " + marker.getTitle(), screen.infoWindow(reached));
        // Arrival removes the alert and cancels notification 1, but the circle stays until the map
        // is tapped.
        assertFalse(GeofenceManager.getInstance(screen.activity).isRegistered(key));
        assertTrue(GeofencingApi.getRegisteredGeofences().isEmpty());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, screen.map.getCircles().size());

        // A tap on the map returns the reached station to normal.
        screen.map.performMapClick(new LatLng(11.5, 104.8));
        // The map tap clears the circle and turns the alert button white again.
        assertTrue(screen.map.getCircles().isEmpty());
        assertEquals(0xFFFFFFFF, button(R.id.alert_button).paint.getColor());
    }

    @Test
    public void notificationIntentShowsArrivalOnceStationsAreLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The notification is built directly with a title and a position key, without any geofence
        // being entered.
        new AnalyticsLogger().showGeofenceNotification(app, "Kampuchea Krom Blvd", "11.557073;104.904512");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The screen starts from the notification's own intent, which carries the geofence_id
        // extra.
        screen = MainScreen.start(true, shadowOf(notification.contentIntent).getSavedIntent());
        // Three seconds for the stations to load and the arrival to show.
        idle(3000);
        LatLng station = new LatLng(11.557073, 104.904512);
        assertEquals(station, screen.map.getCameraPosition().target);
        Marker marker = null;
        // The marker at the key's position; if there were none, marker stays null and the next
        // line throws.
        for (Marker m : screen.map.getMarkers()) if (m.getPosition().equals(station)) marker = m;
        assertTrue(marker.isInfoWindowShown());
        assertTrue(screen.infoWindow(marker).startsWith(string("reaching_station") + " / "));
        // The extra is removed from the activity's intent once it has been handled.
        assertFalse(screen.activity.getIntent().hasExtra("geofence_id"));

        // An id that names no station is used up too, and the camera stays.
        screen.stop();
        // "1.0;2.0" is a well-formed key at a position where no station stands.
        screen = MainScreen.start(true, new Intent(app, MainActivity.class).putExtra("geofence_id", "1.0;2.0"));
        idle(3000);
        assertFalse(screen.activity.getIntent().hasExtra("geofence_id"));
        // The extra is removed here too, and the camera keeps the start zoom of 14.
        assertEquals(14f, screen.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void locationButtonAsksPermissionThenMovesCamera() throws Exception {
        // Started with false, this screen asks for location permission on the first tap instead of
        // moving the camera.
        screen = MainScreen.start(false, null);
        FontFloatingActionButton button = button(R.id.current_location_button);
        tap(button.label);
        // The permission request uses request code 0, which the result call below repeats.
        assertEquals(0, shadowOf(screen.activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Delivers the grant straight to the activity, as the system would after the dialog.
        screen.activity.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted permission turns on the map's my-location layer.
        assertTrue(screen.map.isMyLocationEnabled());

        // No fix known: one fresh fix is asked for, and the camera follows it.
        tap(button.label);
        LocationManager manager = (LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE);
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setLatitude(11.58);
        fresh.setLongitude(104.92);
        // The current time makes the GPS location recent.
        fresh.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this location to the single update the tap asked for.
        shadowOf(manager).simulateLocation(fresh);
        idle(0);
        assertEquals(new LatLng(11.58, 104.92), screen.map.getCameraPosition().target);
        // Following a location update, the camera goes to it at zoom 15.5.
        assertEquals(15.5f, screen.map.getCameraPosition().zoom, 0);

        // Once the fused provider has a location, the next tap moves the camera without waiting
        // for an update.
        LocationServices.FusedLocationApi.setMockLocation(null, fix(11.55, 104.91));
        tap(button.label);
        assertEquals(new LatLng(11.55, 104.91), screen.map.getCameraPosition().target);
    }

    @Test
    public void languageButtonSwitchesLabelAndStationTexts() throws Exception {
        screen = MainScreen.start();
        FontFloatingActionButton language = button(R.id.language_button);
        // The label shows the language in use, Khmer at the start.
        assertEquals("ខ្មែរ", language.label.getText().toString());
        Marker marker = screen.stationMarker();
        tap(language.label);
        assertEquals("EN", language.label.getText().toString());
        // A click on the marker fills the sheet in the language now in use.
        screen.map.performMarkerClick(marker);
        idle(0);
        String english = screen.text(R.id.marker_station).trim();
        // Only printable ASCII, space to tilde, so the English name is shown.
        assertTrue(english.matches("[ -~]+"));
        // The English info window is the name, then "Line x | Station y" in words.
        assertTrue(screen.infoWindow(marker).matches(english + " / Line \\w+ \\| Station \\w+"));
        tap(language.label);
        assertEquals("ខ្មែរ", language.label.getText().toString());
        // Back in Khmer, the info window is the marker's own title and snippet, so those hold the
        // Khmer texts.
        assertEquals(marker.getTitle() + " / " + marker.getSnippet(), screen.infoWindow(marker));
    }

    @Test
    public void clusterTapZoomsTwoLevelsIn() throws Exception {
        screen = MainScreen.start();
        Marker cluster = null;
        // Cluster markers have no title; the last one found is used, and if none is found the
        // click below fails.
        for (Marker marker : screen.map.getMarkers()) if (marker.getTitle() == null) cluster = marker;
        float zoom = screen.map.getCameraPosition().zoom;
        // true means the click was handled and the map's default handling does not run.
        assertTrue(screen.map.performMarkerClick(cluster));
        assertEquals(cluster.getPosition(), screen.map.getCameraPosition().target);
        // A cluster tap centres the cluster and zooms exactly two levels closer.
        assertEquals(zoom + 2, screen.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void messagesShowAsSnackbarsAndGpsOffOpensSettings() throws Exception {
        screen = MainScreen.start();
        // Error messages show in red text, Info messages in white.
        EventBus.getDefault().post(new MessageEvent("failed", MessageType.Error));
        idle(500);
        assertTrue(screen.snackbars().contains("failed#ffdd2c00"));
        EventBus.getDefault().post(new MessageEvent("note", MessageType.Info));
        idle(500);
        assertTrue(screen.snackbars().contains("note#ffffffff"));

        // No active network and the GPS provider off are the two states the focus check below
        // reports.
        shadowOf((ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationManager manager = (LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // These checks run when the window gains focus.
        screen.activity.onWindowFocusChanged(true);
        idle(500);
        // No network gives the internet-off snackbar, and GPS off opens a dialog.
        assertTrue(screen.snackbars().contains(string("internet_off") + "#ffffffff"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button opens the system location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void connectionFailureOpensOneResolutionOrDialogAtATime() throws Exception {
        screen = MainScreen.start();
        LocationClientManager client = LocationClientManager.getInstance(screen.activity);
        // PendingIntent.getActivity needs a mutability flag on recent Android versions.
        PendingIntent resolution = PendingIntent.getActivity(screen.activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // A failure with no resolution shows an error dialog.
        client.onConnectionFailed(new ConnectionResult(2));
        idle(0);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // While that dialog is open, a failure that has a resolution starts no activity: one at a
        // time.
        client.onConnectionFailed(new ConnectionResult(4, resolution));
        idle(0);
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());

        // With the dialog dismissed, the activity goes through pause, stop, restart and resume
        // before the next failure.
        shown.dismiss();
        screen.controller.pause().stop().restart().resume();
        idle(0);
        assertFalse(shown.isShowing());
        // Now the resolution activity is started for a result.
        client.onConnectionFailed(new ConnectionResult(4, resolution));
        idle(0);
        assertEquals("resolve", shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());
        // While the resolution is pending, a failure with no resolution opens no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        client.onConnectionFailed(new ConnectionResult(2));
        idle(0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Once the resolution returns, the next failure is resolved again.
        shadowOf(screen.activity).receiveResult(new Intent("resolve"), Activity.RESULT_OK, null);
        client.onConnectionFailed(new ConnectionResult(4, resolution));
        idle(0);
        assertEquals("resolve", shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());

        // A main screen that ends with the error dialog open delivers its dismissal without a crash.
        shadowOf(screen.activity).receiveResult(new Intent("resolve"), Activity.RESULT_OK, null);
        // This failure has no resolution, so it opens a dialog.
        client.onConnectionFailed(new ConnectionResult(9));
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Stopping with the dialog open is the case checked; screen is set to null so @After does
        // not stop it again, and idle(0) lets the dismissal run.
        screen.stop();
        screen = null;
        idle(0);
    }

    @Test
    public void uiActionsAreReported() throws Exception {
        screen = MainScreen.start();
        tap(button(R.id.language_button).label);
        // Hits are listed in send order: the screen view first, the click last.
        List<Map<String, String>> hits = Tracker.getSentHits();
        // The screen view hit has type "screenview" and screen name "Main Screen".
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("Main Screen", hits.get(0).get("&cd"));
        Map<String, String> click = hits.get(hits.size() - 1);
        // The click is sent with category, action and label.
        assertEquals(Arrays.asList("ui-action", "click", "language-button"), Arrays.asList(click.get("&ec"), click.get("&ea"), click.get("&el")));
    }
}
