// Starts the three stand-in servers (bus socket server, sharers API, directions API) on 127.0.0.1,
// for tests (startAll/stopAll) and by hand (main). Ports come from the system properties
// standin.bus_port, standin.sharers_port and standin.directions_port (39001, 39002, 39003).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class Servers {

    public final BusServer bus;
    public final SharersServer sharers;
    public final DirectionsServer directions;

    private static Servers running;

    private Servers(BusServer bus, SharersServer sharers, DirectionsServer directions) {
        this.bus = bus;
        this.sharers = sharers;
        this.directions = directions;
    }

    /**
     * Starts the three servers once (later calls return the running ones) and points the app's
     * settings stopsnearme.server_url, stopsnearme.sharers_url and stopsnearme.directions_url at them.
     */
    public static synchronized Servers startAll() throws IOException {
        allowPatch();
        if (running == null) {
            BusServer bus = new BusServer(Integer.getInteger("standin.bus_port", 39001));
            SharersServer sharers = new SharersServer(Integer.getInteger("standin.sharers_port", 39002));
            DirectionsServer directions = new DirectionsServer(Integer.getInteger("standin.directions_port", 39003));
            bus.start();
            sharers.start();
            directions.start();
            running = new Servers(bus, sharers, directions);
            System.setProperty("stopsnearme.server_url", bus.url());
            System.setProperty("stopsnearme.sharers_url", sharers.url());
            System.setProperty("stopsnearme.directions_url", directions.url());
        }
        return running;
    }

    /**
     * The JVM's HttpURLConnection refuses PATCH, which Android's sends (the sharers API takes it):
     * TRACE gives it its place. Needs --add-opens java.base/java.net.
     */
    private static void allowPatch() {
        try {
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            List<String> methods = Arrays.asList((String[]) field.get(null));
            if (!methods.contains("PATCH")) methods.set(methods.indexOf("TRACE"), "PATCH");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stopAll() {
        if (running != null) {
            running.bus.stop();
            running.sharers.stop();
            running.directions.stop();
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        Servers servers = startAll();
        System.out.println("bus socket server: " + servers.bus.url());
        System.out.println("sharers API:       " + servers.sharers.url());
        System.out.println("directions API:    " + servers.directions.url());
        System.out.println("type: mock-bus <busId> <line>   (end of input stops the servers)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("mock-bus")) {
                servers.bus.sendMockBus(words[1], words[2]);
                System.out.println("sent mock-bus " + words[1] + " " + words[2]);
            } else if (!line.isBlank()) {
                System.out.println("unknown command; type: mock-bus <busId> <line>");
            }
        }
        stopAll();
    }
}
