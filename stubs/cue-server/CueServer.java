/*
 * Stand-in for the CUE data server (not reachable here): one small HTTP server on this machine that serves
 * the CUE data JSON of an API key, GET /cue/data/<apiKey>, from the file data/<apiKey>.json shipped beside
 * it (404 for a key it has no file for). Start it from the project root:
 *     java stubs/cue-server/CueServer.java [port]
 * The app's endpoints (res/values/cue_config.xml) point at http://127.0.0.1:8787/. Tests start it in-process.
 * Further endpoints are added as further contexts in the constructor.
 */
package cueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class CueServer {
    public static final int DEFAULT_PORT = 8787;

    private final HttpServer server;
    private final Path dataDir;

    public CueServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/cue/data/", this::serveData);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveData(HttpExchange exchange) throws IOException {
        final String apiKey = exchange.getRequestURI().getPath().substring("/cue/data/".length());
        final Path file = dataDir.resolve(apiKey + ".json");
        if (!"GET".equals(exchange.getRequestMethod()) || !apiKey.matches("[A-Za-z0-9_-]+") || !Files.isRegularFile(file)) {
            respond(exchange, 404, "text/plain", "No CUE data for this key".getBytes());
            return;
        }
        respond(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new CueServer(port, Path.of("stubs/cue-server/data")).start();
        System.out.println("CUE data server on http://127.0.0.1:" + port + "/cue/data/<apiKey>");
    }
}
