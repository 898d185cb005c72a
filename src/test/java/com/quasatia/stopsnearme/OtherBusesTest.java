/*
 * Drives the main screen against the test servers to check how other apps' live buses appear on
 * the map. A second socket joins, moves and stops sharing a bus while the test watches the flat
 * markers, and a mock bus replays a line's stored points. A connectivity broadcast must reconnect
 * the app's socket, and raw socket messages are filtered into posted bus events. The BusTests rule
 * wraps every test, so servers, singletons and event bus subscribers never carry over between
 * tests.
 */
package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quasatia.stopsnearme.bus_live_location.BusAppearedEvent;
import com.quasatia.stopsnearme.bus_live_location.BusLocationEvent;
import com.quasatia.stopsnearme.bus_live_location.BusUpdateEvent;
import com.quasatia.stopsnearme.database.StopsDatabase;
import com.quasatia.stopsnearme.socket.AppComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class OtherBusesTest {
    /**
     * Before each test it drops earlier singletons and stops the servers; after it, it also
     * disconnects every socket that otherApp opened.
     */
    @Rule
    public final BusTests busTests = new BusTests();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anotherAppsBusAppearsMovesTurnsGreyAndLeaves() throws Exception {
        MainActivity activity = startApp();
        // The bus server's times are set before the other app joins, so they govern this bus up to
        // its removal at the end.
        Servers.startAll().bus.setTimes(60_000, 10_000);
        GoogleMap map = SupportMapFragment.mapOf(activity, R.id.map);
        // A second socket on the bus server plays another rider's app; the rule disconnects it
        // after the test.
        Socket other = busTests.otherApp();

        // The join carries an explicit direction, so the marker's rotation must be exactly that 45
        // and not one worked out from movement.
        other.emit("bus:join", new JSONObject("{id: 'bus-7', name: 'B', direction: 45, location: {lat: 11.56, lng: 104.91}}"));
        // Only flat markers are counted, which keeps the screen's many station markers out of the
        // count.
        waitFor(() -> busMarkers(map).size() == 1);
        Marker marker = busMarkers(map).get(0);
        assertEquals(45, marker.getRotation(), 0);

        // Without a direction the bearing is taken from the move itself: east, like a bearing of 90.
        other.emit("bus:move", new JSONObject("{id: 'bus-7', location: {lat: 11.56, lng: 104.92}}"));
        // The move arrives asynchronously, so the test polls the marker's position instead of
        // waiting a fixed time.
        waitFor(() -> Math.abs(marker.getPosition().longitude - 104.92) < 1e-9);
        // From (11.56, 104.91) to (11.56, 104.92) only the longitude grows, so the bearing must
        // come out as 90 within 0.1.
        assertEquals(90, marker.getRotation(), 0.1);

        other.emit("bus:stopped-sharing", new JSONObject("{id: 'bus-7'}"));
        // The per-bus state is reached by reflection: the marker manager keeps a map keyed by bus
        // id, and each entry holds its status view and status.
        Object busMarker = ((Map<?, ?>) field(field(activity, "busMarkerManager"), "markers")).get("bus-7");
        TextView status = (TextView) field(busMarker, "statusView");
        waitFor(() -> "\u17A2\u1798\u17D2\u1794\u17B6\u1789\u17CB\u1798\u17B7\u1789".equals(status.getText().toString())); // "just now"
        // After stopping sharing the marker stays on the map, but its status becomes Zombie until
        // the server drops the bus.
        assertEquals("Zombie", field(busMarker, "status").toString());
        waitFor(marker::isRemoved, 15000); // the bus server forgets it 10 s after its last message
    }

    @Test
    public void mockBusReplaysTheLinesStoredPointsEveryNineSeconds() throws Exception {
        MainActivity activity = startApp();
        GoogleMap map = SupportMapFragment.mapOf(activity, R.id.map);
        List<LatLng> line = new ArrayList<>();
        for (Cursor cursor = StopsDatabase.getInstance(app).queryLoopsByLine("2"); !cursor.isAfterLast(); cursor.moveToNext()) {
            line.add(new LatLng(cursor.getDouble(2), cursor.getDouble(3)));
        }

        Servers.startAll().bus.sendMockBus("mock-2", "2");
        waitFor(() -> busMarkers(map).size() == 1);
        Marker marker = busMarkers(map).get(0);
        // The first shown position must be one of the stored points, and its index is where the
        // timing checks start.
        int row = line.indexOf(marker.getPosition());
        assertTrue(row >= 0);
        // 8.5 s is under the nine-second step, so the marker must still be on the same point.
        pass(8500);
        assertEquals(line.get(row), marker.getPosition());
        pass(4000);
        // After 12.5 s in all, one step has passed and the next row is expected. Math.min holds a
        // replay that started on the last row there: with 40 rows and row 39 it expects row 39
        // again.
        assertEquals(line.get(Math.min(row + 1, line.size() - 1)).latitude, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void connectedNetworkBroadcastReconnectsTheBusSocket() throws Exception {
        startApp();
        Socket socket = AppComponent.getInstance(app).socket;
        // The socket is cut by hand first, so only the broadcast can bring it back.
        socket.disconnect();
        // A DISCONNECTED broadcast must leave the socket down, which the one-second pass then
        // confirms.
        app.sendBroadcast(networkChange(NetworkInfo.State.DISCONNECTED));
        pass(1000);
        assertTrue(!socket.connected());
        app.sendBroadcast(networkChange(NetworkInfo.State.CONNECTED));
        waitFor(socket::connected);
    }

    @Test
    public void busMessagesNeedAnIdAndAPositionAndDirectionDefaultsTo361() throws Exception {
        // The rule cleared the default bus before this test, so the recorder sees only events
        // posted by the messages below.
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        List<Object> posted = recorder.posted;
        Socket socket = AppComponent.getInstance(app).socket;
        // Messages go straight to the socket's registered listeners instead of over the network,
        // so each one is handled right here with no server. A join without a direction must get
        // bearing 361.
        receive(socket, "bus:join", "{id: 'a', location: {lat: 1, lng: 2}}");
        receive(socket, "bus:move", "{id: 'a', direction: 90, location: {lat: 1, lng: 2}}");
        // No id: this message must be dropped.
        receive(socket, "bus:move", "{location: {lat: 1, lng: 2}}");
        // No longitude: dropped as well.
        receive(socket, "bus:move", "{id: 'a', location: {lat: 1}}");
        receive(socket, "zoombie:update", "{id: 'a', ago: {en: 'just now'}}"); // no text in Khmer, the language now
        // Only this update, whose text is under km, gets through, and it carries no position.
        receive(socket, "zoombie:update", "{id: 'a', ago: {km: 'x'}}");

        // Of six messages three pass: the join, the move with an id and a full location, and the
        // update with a km text.
        assertEquals(3, posted.size());
        assertEquals(361f, field(posted.get(0), "bearing"));
        assertEquals(90f, field(posted.get(1), "bearing"));
        assertEquals("x", field(posted.get(2), "statusText"));
        assertEquals(false, field(posted.get(2), "hasPosition"));
    }

    /**
     * Keeps every bus event of the three types in posting order, so the test can see which
     * messages got through.
     */
    public static class Recorder {
        final List<Object> posted = new ArrayList<>();
        @Subscribe public void on(BusAppearedEvent event) { posted.add(event); }
        @Subscribe public void on(BusLocationEvent event) { posted.add(event); }
        @Subscribe public void on(BusUpdateEvent event) { posted.add(event); }
    }

    /**
     * Reflection reaches private fields, which lets the tests check state that the classes don't
     * expose.
     */
    private static Object field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    private static void receive(Socket socket, String event, String json) throws Exception {
        // Each listener registered for the event is called with the parsed JSON, as if the message
        // had arrived; with no listener nothing happens.
        for (Emitter.Listener listener : socket.listeners(event)) listener.call(new JSONObject(json));
    }

    /**
     * The tests rely on bus markers being the flat ones.
     */
    private static List<Marker> busMarkers(GoogleMap map) {
        List<Marker> buses = new ArrayList<>();
        for (Marker marker : map.getMarkers()) if (marker.isFlat()) buses.add(marker);
        return buses;
    }

    private static Intent networkChange(NetworkInfo.State state) {
        // Builds the connectivity-change broadcast the platform sends, carrying Wi-Fi network info
        // in the given state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
