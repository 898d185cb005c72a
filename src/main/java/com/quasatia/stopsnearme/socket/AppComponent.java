/*
 * Keeps one Socket.IO connection to the app server and turns its messages into EventBus events.
 * The constructor registers a handler for each server event and connects at once. getInstance
 * creates that single instance on first use and subscribes it to EventBus, so a ConnectivityEvent
 * reporting a connection makes the socket connect again. Bus join, move, update, leave and
 * stop-sharing messages become BusAppearedEvent, BusLocationEvent, BusUpdateEvent, BusRemovedEvent
 * and BusStoppedEvent, keyed by the server's id, while a mock-bus message starts a
 * LocationReplayer. A payload missing a required field throws JSONException, which is printed, and
 * no event is posted.
 */
package com.quasatia.stopsnearme.socket;

import android.content.Context;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.quasatia.stopsnearme.animation.NetworkUtils;
import com.quasatia.stopsnearme.bus_live_location.BusAppearedEvent;
import com.quasatia.stopsnearme.bus_live_location.BusLocationEvent;
import com.quasatia.stopsnearme.bus_live_location.BusRemovedEvent;
import com.quasatia.stopsnearme.bus_live_location.BusStoppedEvent;
import com.quasatia.stopsnearme.bus_live_location.BusUpdateEvent;
import com.quasatia.stopsnearme.bus_live_location.replay.LocationReplayer;
import com.quasatia.stopsnearme.connection.ConnectivityEvent;
import com.quasatia.stopsnearme.localization.LanguageManager;

import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AppComponent {

    /**
     * Created once by getInstance; the stored context is whichever was passed on that first call.
     */
    private static AppComponent instance;
    /**
     * Stays unassigned if IO.socket rejects the server URL.
     */
    public Socket socket;
    Context context;

    private AppComponent(Context context) {
        this.context = context;
        try {
            String serverUrl = NetworkUtils.serverUrl;
            socket = IO.socket(serverUrl);

            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("socket", "connected");
                    // Sends this fixed greeting on each connect, reconnects included.
                    socket.emit("chat message", "hi");
                }
            }).on("bus:join", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("socket", "bus join");
                    // Each handler expects its first argument to be a JSONObject payload.
                    JSONObject data = (JSONObject) args[0];
                    String uId;
                    double lat;
                    double lon;
                    float direction = 361;
                    try {
                        uId = data.getString("id");
                        JSONObject position = data.getJSONObject("location");
                        lat = position.getDouble("lat");
                        lon = position.getDouble("lng");
                        // id and location lat and lng are required. Direction falls back to 361
                        // when the field is absent or not a number.
                        direction = (float) data.optDouble("direction", 361);
                        BusAppearedEvent event = new BusAppearedEvent(uId, lat, lon, direction);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("bus:move", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Has the same payload shape as bus:join, but is posted as a location change
                    // instead of an appearance.
                    Log.d("socket", "bus move " + args[0]);
                    JSONObject data = (JSONObject) args[0];
                    String uId;
                    double lat;
                    double lon;
                    float direction = 361;
                    try {
                        uId = data.getString("id");
                        JSONObject position = data.getJSONObject("location");
                        lat = position.getDouble("lat");
                        lon = position.getDouble("lng");
                        direction = (float) data.optDouble("direction", 361);
                        BusLocationEvent event = new BusLocationEvent(uId, lat, lon, direction);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("zoombie:update", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject data = (JSONObject) args[0];
                    String uId;
                    String text;
                    try {
                        uId = data.getString("id");
                        JSONObject agoTexts = data.getJSONObject("ago");
                        // The relative-time text is picked from the ago object by the key that
                        // LanguageManager.getLanguage returns. If that key is missing, getString
                        // throws and the update is dropped.
                        text = agoTexts.getString(LanguageManager.getInstance(context).getLanguage());
                        JSONObject pos;
                        BusUpdateEvent event = new BusUpdateEvent(uId, text);
                        event.bearing = (float) data.optDouble("direction", 361);
                        // Location is optional here: without it, setPosition is skipped and the
                        // event carries only id, text and bearing.
                        pos = data.optJSONObject("location");
                        if (pos != null) {
                            event.setPosition(pos.getDouble("lat"), pos.getDouble("lng"));
                        }
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("zoombie:left", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject data = (JSONObject) args[0];
                    String uId;
                    try {
                        // Only the id is needed to remove or stop a bus.
                        uId = data.getString("id");
                        BusRemovedEvent event = new BusRemovedEvent(uId);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("bus:stopped-sharing", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("socket", "event bus stop sharing " + args[0]);
                    JSONObject data = (JSONObject) args[0];
                    String uId;
                    try {
                        uId = data.getString("id");
                        BusStoppedEvent event = new BusStoppedEvent(uId);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("mock-bus", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("socket", "mock bus received " + args[0]);
                    JSONObject data = (JSONObject) args[0];
                    String busId, line;
                    try {
                        // Both busId and line are required. Each message creates its own replayer,
                        // so repeated messages start separate replays.
                        busId = data.getString("busId");
                        line = data.getString("line");
                        new LocationReplayer(context, line, busId).startReplay();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("socket", "disconnected");
                }
            });
            // Connects once here; later connects come from onEvent.
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static AppComponent getInstance(Context context) {
        if (instance == null) {
            instance = new AppComponent(context);
            // Registration happens only when the instance is created, and the check keeps it from
            // being registered twice.
            if (!EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().register(instance);
            }
        }
        return instance;
    }

    @Subscribe
    public void onEvent(ConnectivityEvent event) {
        // Events reporting a lost connection are ignored; this only asks the socket to connect
        // again.
        if (event.connected) {
            socket.connect();
        }
    }
}
