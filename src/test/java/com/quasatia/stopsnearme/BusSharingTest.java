/*
 * Drives bus location sharing end to end. Tapping the bus button makes the app request the sharing
 * service, and the test builds and starts that service itself from the recorded intent. Mock fused
 * locations stand for the bus moving, and a second socket client records what the bus server
 * relays. Stopping and restarting the servers cuts and restores the app's socket. Trip scoring is
 * driven by posting RouteStateEvents directly, gated by the time stored under "last_shared".
 */
package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;
import com.quasatia.stopsnearme.animation.ElapsedTimeStore;
import com.quasatia.stopsnearme.bus_live_location.BusIdStore;
import com.quasatia.stopsnearme.bus_live_location.BusLocationShareManagerService;
import com.quasatia.stopsnearme.bus_live_location.RouteStateEvent;
import com.quasatia.stopsnearme.bus_live_location.ShareState;
import com.quasatia.stopsnearme.buttons.BusLocationButton;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.scores.SharerService;
import com.quasatia.stopsnearme.socket.AppComponent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.Socket;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class BusSharingTest {
    // Two stored points of line 1, and a point 1 km east of every route.
    static final double[] ON_ROUTE = {11.601337, 104.917122}, NEXT = {11.597673, 104.917244}, OFF_ROUTE = {11.597673, 104.927244};

    /**
     * The rule supplies the second app's socket that listen attaches to.
     */
    @Rule
    public final BusTests busTests = new BusTests();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void busButtonSharesTheBusUntilPressedAgain() throws Exception {
        MainActivity activity = startApp();
        markLastShare(0); // no score for this trip, so no rank message hides the others
        // Listeners are registered before sharing starts, so the join message is not missed.
        List<JSONObject> heard = listen("bus:join", "bus:move", "bus:stopped-sharing");
        BusLocationButton button = activity.findViewById(R.id.bus_singal_button);

        ServiceController<BusLocationShareManagerService> service = startSharing(button, ON_ROUTE);
        waitFor(() -> snackbars(activity).contains(text("start_sharing_location")));
        // Waits for the join and one more message before checking the first one.
        waitFor(() -> heard.size() == 2);
        assertTrue(button.isSharing());
        // The join carries the same bus id that the sharer URL and the stored trips use later.
        assertEquals("bus:join " + BusIdStore.getOrCreateBusId(app), heard.get(0).optString("event") + " " + heard.get(0).optString("id"));
        assertEquals(ON_ROUTE[0], heard.get(0).getJSONObject("location").getDouble("lat"), 0);

        // Without a bearing the direction comes from the previous fix, else from the bearing.
        move(NEXT, null);
        // This fix has a bearing of 10, so its direction is taken from the bearing and not from
        // the previous point.
        Location withBearing = fix(ON_ROUTE[0], ON_ROUTE[1]);
        withBearing.setBearing(10);
        LocationServices.FusedLocationApi.setMockLocation(null, withBearing);
        waitFor(() -> heard.size() == 4);
        assertEquals("bus:move", heard.get(2).optString("event"));
        // The direction from ON_ROUTE to NEXT is derived from the two fixes. The latitude drops
        // 0.003664 and the longitude rises 0.000122 (times cos 11.6°, about 0.000120).
        // atan(0.000120 / 0.003664) is about 1.87°, so the result is south, less 1.87°, which
        // gives about 178.1.
        assertEquals(178.1, heard.get(2).getDouble("direction"), 0.1);
        assertEquals(10, heard.get(3).getDouble("direction"), 0);

        // Tapping while sharing asks the service to stop.
        tap(button.label);
        waitFor(() -> snackbars(activity).contains(text("stopped_sharing_location")));
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Robolectric only records the stop request, so the service is destroyed by hand. The
        // stopped-sharing message is awaited only after that.
        service.destroy();
        waitFor(() -> heard.size() == 5);
        assertEquals("bus:stopped-sharing", heard.get(4).optString("event"));
        assertFalse(button.isSharing());
    }

    @Test
    public void sharingIsRefusedOfflineOffTheRouteOrWithoutTheServer() throws Exception {
        MainActivity activity = startApp();
        BusLocationButton button = activity.findViewById(R.id.bus_singal_button);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app counts as offline, so the tap only shows the snackbar and
        // starts no service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(button.label);
        waitFor(() -> snackbars(activity).contains(text("internet_required_appinvite")));
        assertNull(shadowOf(app).getNextStartedService());
        // The network is put back so that the later cases fail for their own reason.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // At this latitude 0.01° of longitude is about 1.09 km, so the first fix is off every
        // route and the service stops itself.
        ServiceController<BusLocationShareManagerService> service = startSharing(button, OFF_ROUTE);
        waitFor(() -> snackbars(activity).contains(text("not_on_the_bus_route")));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        Servers.stopAll();
        // The test waits for the disconnect before tapping, so the service meets a dead socket at
        // start.
        waitFor(() -> !AppComponent.getInstance(app).socket.connected());
        service = startSharing(button, ON_ROUTE);
        waitFor(() -> snackbars(activity).contains(text("socket_not_connected")));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(button.isSharing());
        // Stopped before its location client has connected.
        BusLocationShareManagerService early = Robolectric.buildService(BusLocationShareManagerService.class).get();
        // Creating and destroying the service with no start command must not throw.
        early.onCreate();
        early.onDestroy();
    }

    @Test
    public void sharingStopsOffTheRouteOrAfterRepeatedSocketFailures() throws Exception {
        MainActivity activity = startApp();
        BusLocationButton button = activity.findViewById(R.id.bus_singal_button);
        ServiceController<BusLocationShareManagerService> service = startSharing(button, ON_ROUTE);
        waitFor(button::isSharing);
        // Passing the service makes move wait until it has stopped itself.
        move(OFF_ROUTE, service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(text("moved_out_of_bus_route_sharing_stop"), notificationText());
        service.destroy();

        service = startSharing(button, ON_ROUTE);
        waitFor(button::isSharing);
        Servers.stopAll();
        waitFor(() -> !AppComponent.getInstance(app).socket.connected());
        // Both points are on the route, so each of these three moves fails only on the socket.
        // Three are not enough to stop sharing.
        for (int i = 0; i < 3; i++) move(i % 2 == 0 ? NEXT : ON_ROUTE, null);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The socket comes back: the failures are counted afresh, and it takes four in a row.
        Servers.startAll();
        // Reconnecting can take longer than an ordinary wait, hence the 20 s limit.
        waitFor(() -> AppComponent.getInstance(app).socket.connected(), 20000);
        // One move over a live socket brings the failure count back to zero.
        move(ON_ROUTE, null);
        Servers.stopAll();
        waitFor(() -> !AppComponent.getInstance(app).socket.connected());
        // After the reset, three failures again leave the service running, and the fourth move
        // below stops it.
        for (int i = 0; i < 3; i++) move(i % 2 == 0 ? NEXT : ON_ROUTE, null);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        move(NEXT, service);
        assertEquals(text("socket_not_connected"), notificationText());
        service.destroy();
    }

    @Test
    public void tripStartRaisesTheScoreAndShowsTheRankAndItsEndIsUploaded() throws Exception {
        MainActivity activity = startApp();
        // The sharer's record lives at the sharers server URL plus this device's bus id.
        String url = Servers.startAll().sharers.url() + "/" + BusIdStore.getOrCreateBusId(app);
        // sharer yields "" while the server cannot answer, so the wait keeps polling until the
        // record with score 0 exists.
        waitFor(() -> sharer(url).contains("\"score\":0"));

        // An end without a start in this process is no trip: the start after it still counts.
        EventBus.getDefault().post(new RouteStateEvent(ShareState.Ended, new LatLng(NEXT[0], NEXT[1])));
        EventBus.getDefault().post(new RouteStateEvent(ShareState.Started, new LatLng(ON_ROUTE[0], ON_ROUTE[1])));
        waitFor(() -> sharer(url).contains("\"score\":1"));
        assertEquals(1, SharerService.getScore(app));
        // The main screen's score view shows the new score as text.
        assertEquals("1", ((TextView) activity.findViewById(R.id.score)).getText().toString());
        String rank = text("congratulation") + " " + text("you_ranked") + " 1";
        waitFor(() -> snackbars(activity).contains(rank));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewKonfetti).getVisibility());

        EventBus.getDefault().post(new RouteStateEvent(ShareState.Ended, new LatLng(NEXT[0], NEXT[1])));
        // Ending the trip stores it under bus_sessions/busId, one map entry for each trip.
        Map<?, ?> trips = (Map<?, ?>) FirebaseDatabase.getStoredValue("bus_sessions/" + BusIdStore.getOrCreateBusId(app));
        Map<?, ?> trip = (Map<?, ?>) trips.values().iterator().next();
        assertEquals(1, trips.size());
        assertEquals(ON_ROUTE[0], ((Map<?, ?>) trip.get("startLocation")).get("latitude"));
        assertEquals(NEXT[0], ((Map<?, ?>) trip.get("endLocation")).get("latitude"));
        // Each stored trip holds its start and end times, and the start must not come after the
        // end.
        assertTrue((Long) trip.get("startTime") <= (Long) trip.get("endTime"));
    }

    @Test
    public void tripsCountOnlyFiveMinutesAfterTheLastSharedTrip() throws Exception {
        // With no stored share, the elapsed time is huge, so the first trip is never blocked.
        assertTrue(ElapsedTimeStore.getElapsedMinutes(app, "last_shared") > 1_000_000);
        markLastShare(90_000);
        // 90,000 ms is 1.5 minutes, which reads back as 1, so the minutes are rounded down.
        assertEquals(1, ElapsedTimeStore.getElapsedMinutes(app, "last_shared"));

        // The main screen closed and opened again: its tracker still counts trips.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // 299,000 ms is about 4.98 minutes, under five, so the trip neither scores nor is stored.
        markLastShare(5 * 60_000 - 1000);
        trip();
        assertEquals(0, SharerService.getScore(app));
        assertNull(FirebaseDatabase.getStoredValue("bus_sessions"));

        // Exactly 300,000 ms is five minutes, so this trip counts and resets the last share to
        // now, which is 0 minutes ago.
        markLastShare(5 * 60_000);
        trip();
        assertEquals(1, SharerService.getScore(app));
        assertEquals(0, ElapsedTimeStore.getElapsedMinutes(app, "last_shared"));
        // An immediate second trip falls inside the new five minutes, so the score and the stored
        // trip count stay at 1.
        trip();
        assertEquals(1, SharerService.getScore(app));
        assertEquals(1, ((Map<?, ?>) FirebaseDatabase.getStoredValue("bus_sessions/" + BusIdStore.getOrCreateBusId(app))).size());
    }

    /**
     * Sets the starting position, taps the button, then builds the service from the intent the tap
     * recorded. create and startCommand with flags 0 and start id 1 stand in for the system.
     */
    private ServiceController<BusLocationShareManagerService> startSharing(BusLocationButton button, double[] at) {
        LocationServices.FusedLocationApi.setMockLocation(null, fix(at[0], at[1]));
        tap(button.label);
        // getNextStartedService returns null when the tap started nothing.
        return Robolectric.buildService(BusLocationShareManagerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Gives the device a new position; with a service, waits until that stops itself. */
    private void move(double[] to, ServiceController<BusLocationShareManagerService> stopping) throws Exception {
        LocationServices.FusedLocationApi.setMockLocation(null, fix(to[0], to[1]));
        pass(200);
        if (stopping != null) waitFor(() -> shadowOf(stopping.get()).isStoppedBySelf());
    }

    /**
     * Posts a start on ON_ROUTE and an end on NEXT straight to the bus, without any service or
     * location.
     */
    private void trip() {
        EventBus.getDefault().post(new RouteStateEvent(ShareState.Started, new LatLng(ON_ROUTE[0], ON_ROUTE[1])));
        EventBus.getDefault().post(new RouteStateEvent(ShareState.Ended, new LatLng(NEXT[0], NEXT[1])));
    }

    /**
     * Writes the time that ElapsedTimeStore reads for "last_shared". commit is synchronous, so the
     * next read sees it.
     */
    private void markLastShare(long millisAgo) {
        app.getSharedPreferences("BookKepper", Context.MODE_PRIVATE).edit()
                .putLong("last_shared", System.currentTimeMillis() - millisAgo).commit();
    }

    /** What a second app on the bus server hears, each message with its name as "event". */
    private List<JSONObject> listen(String... events) throws Exception {
        // Socket callbacks add entries on another thread while the test thread polls the size,
        // hence a thread-safe list.
        List<JSONObject> heard = new CopyOnWriteArrayList<>();
        Socket other = busTests.otherApp();
        for (String event : events) {
            other.on(event, args -> {
                try {
                    // The event name is put into the received JSON object itself. The checked
                    // JSONException is wrapped, since the listener cannot throw it.
                    heard.add(((JSONObject) args[0]).put("event", event));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        return heard;
    }

    private String text(String key) {
        return LocalizedStrings.getStringResource(app, key);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String sharer(String url) {
        try {
            return get(url);
        } catch (Exception e) {
            return "";
        }
    }
}
