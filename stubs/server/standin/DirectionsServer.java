// Stand-in for the Google Directions API, which can't be had here: answers
// GET {path}?origin=lat,lng&destination=lat,lng&mode=walking in the Directions JSON shape that
// DirectionsParser reads, with a straight-line walking route (origin, midpoint, destination),
// its haversine distance, a walking time at 5 km/h and an encoded polyline. Listens on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirectionsServer extends JsonHttpServer {

    static final String PATH = "/maps/api/directions/json";
    static final double WALKING_METRES_PER_SECOND = 5000.0 / 3600;
    static final double EARTH_RADIUS_METRES = 6371000;


    public DirectionsServer(int port) throws IOException {
        super(port, PATH);
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        // No API key is needed or checked here, whereas the public Directions API requires one; a
        // key parameter is parsed and then ignored.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Only numeric lat,lng pairs are accepted, while the public API also takes addresses and
        // place IDs, which get a 400 here.
        double[] from = parseLatLng(query.get("origin"));
        double[] to = parseLatLng(query.get("destination"));
        // A missing mode means walking here, whereas the public API defaults to driving; any other
        // mode is refused rather than routed.
        String mode = query.getOrDefault("mode", "walking");
        if (!ex.getRequestMethod().equals("GET")) {
            send(ex, 405, error("only GET is supported"));
        } else if (from == null || to == null) {
            send(ex, 400, error("origin and destination must be given as lat,lng"));
        } else if (!mode.equals("walking")) {
            send(ex, 400, error("only mode=walking is supported"));
        } else {
            send(ex, 200, route(from, to));
        }
    }

    /** The Directions answer for the straight walk from one point to the other. */
    static Map<String, Object> route(double[] from, double[] to) {
        // The route is one straight leg through this midpoint with no steps array, not a path
        // along roads as the public API returns.
        double[] mid = {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2};
        long metres = Math.round(distanceMetres(from, to));
        long seconds = Math.round(metres / WALKING_METRES_PER_SECOND);

        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", Map.of("text", distanceText(metres), "value", metres));
        leg.put("duration", Map.of("text", durationText(seconds), "value", seconds));
        leg.put("start_location", latLng(from[0], from[1]));
        leg.put("end_location", latLng(to[0], to[1]));

        Map<String, Object> route = new LinkedHashMap<>();
        route.put("bounds", Map.of(
                "southwest", latLng(Math.min(from[0], to[0]), Math.min(from[1], to[1])),
                "northeast", latLng(Math.max(from[0], to[0]), Math.max(from[1], to[1]))));
        route.put("legs", List.of(leg));
        route.put("overview_polyline", Map.of("points", encodePolyline(from, mid, to)));

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "OK");
        answer.put("routes", List.of(route));
        return answer;
    }

    /** "lat,lng" as two numbers in range, or null. */
    static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            boolean ok = parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
            return ok ? new double[] {lat, lng} : null;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double distanceMetres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "850 m" under a kilometre, otherwise kilometres with one decimal, e.g. "1.2 km". */
    static String distanceText(long metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
    }

    /** Rounded to minutes, at least one: "1 min", "15 mins", "1 hour 5 mins", "2 hours". */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String m = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) {
            return m;
        }
        String h = hours + (hours == 1 ? " hour" : " hours");
        return minutes == 0 ? h : h + " " + m;
    }

    /** The standard encoded polyline: 1e-5 degree steps, deltas, zig-zag sign, 5-bit groups + 63. */
    static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long prevLat = 0;
        long prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, out);
            encodeValue(lng - prevLng, out);
            prevLat = lat;
            prevLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static Map<String, Object> latLng(double lat, double lng) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("lat", lat);
        p.put("lng", lng);
        return p;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("status", "INVALID_REQUEST");
        e.put("error_message", message);
        e.put("routes", List.of());
        return e;
    }
}
