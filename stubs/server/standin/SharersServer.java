// Stand-in for the sharers (leaderboard) REST API, which can't be had here: an in-memory JSON
// store of sharers {id, name, color, score} answering the requests SharerService makes:
// GET {base}?filter[order]=score DESC&filter[limit]=N, GET/PATCH {base}/{id}, POST {base}.
// Written from the app's calls; listens on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SharersServer extends JsonHttpServer {

    static final String BASE = "/api/sharers";
    static final List<String> FIELDS = List.of("id", "name", "color", "score");

    private final Map<String, Map<String, Object>> sharers = new LinkedHashMap<>();

    public SharersServer(int port) throws IOException {
        super(port, BASE);
    }

    /** Forgets every sharer. */
    public synchronized void clear() {
        sharers.clear();
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getPath().substring(BASE.length());
            String id = rest.startsWith("/") ? URLDecoder.decode(rest.substring(1), StandardCharsets.UTF_8) : null;
            String method = ex.getRequestMethod();
            if (!rest.isEmpty() && (id == null || id.isEmpty() || id.contains("/"))) {
                send(ex, 404, error("no such path"));
            } else if (id == null && method.equals("GET")) {
                send(ex, 200, list(ex.getRequestURI().getRawQuery()));
            } else if (id == null && method.equals("POST")) {
                create(ex);
            } else if (id != null && method.equals("GET")) {
                Map<String, Object> sharer = sharers.get(id);
                send(ex, sharer == null ? 404 : 200, sharer == null ? error("no sharer " + id) : sharer);
            } else if (id != null && method.equals("PATCH")) {
                update(ex, id);
            } else {
                send(ex, 405, error("method not allowed: " + method));
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, error(e.getMessage()));
        }
    }

    /** All sharers, ordered by filter[order] ("field" or "field ASC|DESC") and cut to filter[limit]. */
    private List<Map<String, Object>> list(String rawQuery) {
        String order = null;
        int limit = Integer.MAX_VALUE;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (key.equals("filter[order]")) {
                    order = value.trim();
                } else if (key.equals("filter[limit]")) {
                    limit = Integer.parseInt(value.trim());
                }
            }
        }
        List<Map<String, Object>> result = new ArrayList<>(sharers.values());
        if (order != null && !order.isEmpty()) {
            String[] parts = order.split("\\s+");
            Comparator<Map<String, Object>> byField = Comparator.comparing(s -> s.get(parts[0]),
                    Comparator.nullsFirst(SharersServer::compareValues));
            if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) {
                byField = byField.reversed();
            }
            result.sort(byField);
        }
        return result.subList(0, Math.max(0, Math.min(limit, result.size())));
    }

    private void create(HttpExchange ex) throws IOException {
        Map<String, Object> body = readBody(ex);
        if (!(body.get("id") instanceof String) || ((String) body.get("id")).isEmpty()) {
            throw new IllegalArgumentException("id is required");
        }
        String id = (String) body.get("id");
        if (sharers.containsKey(id)) {
            send(ex, 409, error("sharer " + id + " already exists"));
            return;
        }
        Map<String, Object> sharer = new LinkedHashMap<>();
        sharer.put("id", id);
        sharer.put("name", "");
        sharer.put("color", "");
        sharer.put("score", 0L);
        copyFields(body, sharer);
        sharers.put(id, sharer);
        send(ex, 200, sharer);
    }

    private void update(HttpExchange ex, String id) throws IOException {
        Map<String, Object> sharer = sharers.get(id);
        if (sharer == null) {
            send(ex, 404, error("no sharer " + id));
            return;
        }
        Map<String, Object> body = readBody(ex);
        body.remove("id");
        Map<String, Object> changed = new LinkedHashMap<>(sharer);
        copyFields(body, changed);
        sharer.putAll(changed);
        send(ex, 200, sharer);
    }

    /** Copies the known fields; the score may come as a number or as a string such as "42". */
    private static void copyFields(Map<String, Object> from, Map<String, Object> to) {
        for (String field : FIELDS) {
            if (!from.containsKey(field)) {
                continue;
            }
            Object value = from.get(field);
            if (field.equals("score")) {
                value = toNumber(value);
            } else if (!(value instanceof String)) {
                throw new IllegalArgumentException(field + " must be a string");
            }
            to.put(field, value);
        }
    }

    private static Number toNumber(Object value) {
        try {
            double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new NumberFormatException();
            }
            return d == Math.rint(d) ? (Number) (long) d : (Number) d;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("score must be a number: " + value);
        }
    }

    /** Numbers by value, anything else by its text. */
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readBody(HttpExchange ex) throws IOException {
        Object body;
        try {
            body = json.readValue(ex.getRequestBody(), Object.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("body is not JSON");
        }
        if (!(body instanceof Map)) {
            throw new IllegalArgumentException("body must be a JSON object");
        }
        return (Map<String, Object>) body;
    }

    private static Map<String, Object> error(String message) {
        return Map.of("error", Map.of("message", String.valueOf(message)));
    }
}
