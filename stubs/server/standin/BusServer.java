// Stand-in for the bus socket server, which can't be had here: a socket.io server (netty-socketio)
// that relays bus:join, bus:move and bus:stopped-sharing from a sharing app to the other apps,
// keeps each bus's last position, and reports stopped or quiet buses as zoombie:update and, later,
// zoombie:left. Written from what the app emits and reads; listens on 127.0.0.1 only.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BusServer {

    /** What the server remembers of one bus: its fields as last sent (id, name, location, direction). */
    static class Bus {
        String id;
        UUID owner;
        Map<String, Object> state = new LinkedHashMap<>();
        long lastSeen;
        boolean zombie;
        String lastAgo;
    }

    private final int port;
    private final SocketIOServer server;
    private final Map<String, Bus> buses = new LinkedHashMap<>();
    private ScheduledExecutorService timer;
    private long quietMillis = 60_000;
    private long leftMillis = 10 * 60_000;

    public BusServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(this::onConnect);
        server.addEventListener("bus:join", Object.class, (client, data, ack) -> onBus(client, "bus:join", data));
        server.addEventListener("bus:move", Object.class, (client, data, ack) -> onBus(client, "bus:move", data));
        server.addEventListener("bus:stopped-sharing", Object.class,
                (client, data, ack) -> onBus(client, "bus:stopped-sharing", data));
        server.addEventListener("chat message", Object.class,
                (client, data, ack) -> System.out.println("[bus] chat message from " + client.getSessionId() + ": " + data));
    }

    /** Sets after how long without a move a bus counts as quiet, and after how long it is forgotten. */
    public synchronized void setTimes(long quietMillis, long leftMillis) {
        this.quietMillis = quietMillis;
        this.leftMillis = leftMillis;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void start() {
        server.start();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(this::sweep, 200, 200, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        server.stop();
    }

    /** Tells every connected app to replay the stored route of the given line as bus busId. */
    public void sendMockBus(String busId, String line) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("busId", busId);
        data.put("line", line);
        server.getBroadcastOperations().sendEvent("mock-bus", data);
    }

    /** A newly connected app learns the buses already known. */
    private synchronized void onConnect(SocketIOClient client) {
        long now = System.currentTimeMillis();
        for (Bus bus : buses.values()) {
            if (bus.zombie) {
                client.sendEvent("zoombie:update", zombieUpdate(bus, now));
            } else {
                client.sendEvent("bus:join", bus.state);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void onBus(SocketIOClient client, String event, Object data) {
        Map<String, Object> payload = data instanceof Map ? (Map<String, Object>) data : Map.of();
        boolean stopOfKnownBus = event.equals("bus:stopped-sharing") && buses.containsKey(payload.get("id"));
        if (!(payload.get("id") instanceof String) || (location(payload) == null && !stopOfKnownBus)) {
            System.out.println("[bus] ignored " + event + " without id and location: " + data);
            return;
        }
        String id = (String) payload.get("id");
        Bus bus = buses.computeIfAbsent(id, k -> new Bus());
        bus.id = id;
        bus.owner = client.getSessionId();
        bus.state.putAll(payload);
        bus.lastSeen = System.currentTimeMillis();
        bus.zombie = event.equals("bus:stopped-sharing");
        bus.lastAgo = null;
        sendToOthers(bus.owner, event, payload);
    }

    /** Turns stopped or quiet buses into zombies, refreshes their "ago" text, and forgets old ones. */
    private synchronized void sweep() {
        long now = System.currentTimeMillis();
        List<Bus> gone = new ArrayList<>();
        for (Bus bus : buses.values()) {
            long age = now - bus.lastSeen;
            if (age >= leftMillis) {
                gone.add(bus);
                continue;
            }
            if (age >= quietMillis) {
                bus.zombie = true;
            }
            if (bus.zombie) {
                Map<String, Object> update = zombieUpdate(bus, now);
                String en = (String) ((Map<?, ?>) update.get("ago")).get("en");
                if (!en.equals(bus.lastAgo)) {
                    bus.lastAgo = en;
                    sendToOthers(bus.owner, "zoombie:update", update);
                }
            }
        }
        for (Bus bus : gone) {
            buses.remove(bus.id);
            Map<String, Object> left = new LinkedHashMap<>();
            left.put("id", bus.id);
            left.put("location", location(bus.state));
            sendToOthers(bus.owner, "zoombie:left", left);
        }
    }

    private Map<String, Object> zombieUpdate(Bus bus, long now) {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("id", bus.id);
        update.put("ago", agoTexts(now - bus.lastSeen));
        update.put("location", location(bus.state));
        Object direction = bus.state.get("direction");
        if (direction instanceof Number) {
            update.put("direction", direction);
        }
        return update;
    }

    /** "How long ago" in English and in Khmer (Khmer digits and words), e.g. "2 minutes ago". */
    static Map<String, String> agoTexts(long millis) {
        long minutes = millis / 60_000;
        long hours = minutes / 60;
        Map<String, String> texts = new LinkedHashMap<>();
        if (minutes < 1) {
            texts.put("en", "just now");
            texts.put("km", "\u17A2\u1798\u17D2\u1794\u17B6\u1789\u17CB\u1798\u17B7\u1789"); // "just now"
        } else if (hours < 1) {
            texts.put("en", minutes + (minutes == 1 ? " minute ago" : " minutes ago"));
            texts.put("km", khmerDigits(minutes) + " \u1793\u17B6\u1791\u17B8\u1798\u17BB\u1793"); // "minutes ago"
        } else {
            texts.put("en", hours + (hours == 1 ? " hour ago" : " hours ago"));
            texts.put("km", khmerDigits(hours) + " \u1798\u17C9\u17C4\u1784\u1798\u17BB\u1793"); // "hours ago"
        }
        return texts;
    }

    private static String khmerDigits(long n) {
        StringBuilder sb = new StringBuilder();
        for (char c : Long.toString(n).toCharArray()) {
            sb.append((char) ('\u17E0' + (c - '0'))); // Khmer digit zero is U+17E0
        }
        return sb.toString();
    }

    /** The payload's location as {lat, lng} numbers, or null if it has none. */
    private static Map<String, Object> location(Map<String, Object> payload) {
        if (!(payload.get("location") instanceof Map)) {
            return null;
        }
        Map<?, ?> loc = (Map<?, ?>) payload.get("location");
        if (!(loc.get("lat") instanceof Number) || !(loc.get("lng") instanceof Number)) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("lat", ((Number) loc.get("lat")).doubleValue());
        result.put("lng", ((Number) loc.get("lng")).doubleValue());
        return result;
    }

    private void sendToOthers(UUID sender, String event, Object data) {
        for (SocketIOClient client : server.getAllClients()) {
            if (!client.getSessionId().equals(sender)) {
                client.sendEvent(event, data);
            }
        }
    }
}
