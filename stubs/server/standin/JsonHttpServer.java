// Part of the stand-in servers: the plumbing the sharers and directions stand-ins share, an HTTP
// server on 127.0.0.1 answering JSON at one path.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

abstract class JsonHttpServer {

    final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final int port;
    private final String path;

    JsonHttpServer(int port, String path) throws IOException {
        this.port = port;
        this.path = path;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, this::handle);
    }

    abstract void handle(HttpExchange ex) throws IOException;

    public String url() {
        return "http://127.0.0.1:" + port + path;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = json.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
