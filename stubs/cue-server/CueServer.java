/*
 * Stand-in for the CUE data server (not reachable here): one small HTTP server on this machine that serves
 * the CUE data JSON of an API key, GET /cue/data/<apiKey>, from the file data/<apiKey>.json shipped beside
 * it (404 for a key it has no file for). Start it from the project root:
 *     java stubs/cue-server/CueServer.java [port]
 * The app's endpoints (res/values/cue_config.xml) point at http://127.0.0.1:8787/. Tests start it in-process.
 * Further endpoints are added as further contexts in the constructor.
 * Trivia and video board (JSON POSTs, kept in memory): /cue/trivia/score stores a device's score for a service,
 * /cue/trivia/leaderboard answers the device's rank among that service's scores (404 while it has none),
 * /cue/trivia/user stores a winner's details, /cue/videoboard stores a photo sent to a service's board.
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CueServer {
    public static final int DEFAULT_PORT = 8787;

    private final HttpServer server;
    private final Path dataDir;
    /** Scores by service id, then device id. */
    private final Map<Integer, Map<String, Integer>> scores = new ConcurrentHashMap<>();
    /** Winners' details (name, email, phone) by service id, then device id. */
    private final Map<Integer, Map<String, List<String>>> userDetails = new ConcurrentHashMap<>();
    /** Photos on the video board by service id. */
    private final Map<String, List<byte[]>> photos = new ConcurrentHashMap<>();

    public CueServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/cue/data/", this::serveData);
        server.createContext("/cue/trivia/score", this::storeScore);
        server.createContext("/cue/trivia/leaderboard", this::serveRank);
        server.createContext("/cue/trivia/user", this::storeUserDetails);
        server.createContext("/cue/videoboard", this::storePhoto);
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

    private void storeScore(HttpExchange exchange) throws IOException {
        final String body = postedBody(exchange);
        final String service = field(body, "serviceId"), device = field(body, "deviceId"), score = field(body, "score");
        if (service == null || device == null || score == null) {
            badRequest(exchange);
            return;
        }
        scores.computeIfAbsent(Integer.valueOf(service), id -> new ConcurrentHashMap<>()).put(device, Integer.valueOf(score));
        respond(exchange, 200, "application/json", "{}".getBytes());
    }

    private void serveRank(HttpExchange exchange) throws IOException {
        final String body = postedBody(exchange);
        final String service = field(body, "serviceId"), device = field(body, "deviceId");
        final Map<String, Integer> board = service == null ? null : scores.get(Integer.valueOf(service));
        final Integer score = board == null || device == null ? null : board.get(device);
        if (score == null) {
            respond(exchange, 404, "text/plain", "Not ranked".getBytes());
            return;
        }
        final long rank = 1 + board.values().stream().filter(other -> other > score).count();
        respond(exchange, 200, "application/json", ("{\"rank\":" + rank + ",\"of\":" + board.size() + "}").getBytes());
    }

    private void storeUserDetails(HttpExchange exchange) throws IOException {
        final String body = postedBody(exchange);
        final String service = field(body, "serviceId"), device = field(body, "deviceId");
        if (service == null || device == null) {
            badRequest(exchange);
            return;
        }
        userDetails.computeIfAbsent(Integer.valueOf(service), id -> new ConcurrentHashMap<>())
                .put(device, List.of(String.valueOf(field(body, "name")), String.valueOf(field(body, "email")),
                        String.valueOf(field(body, "phone"))));
        respond(exchange, 200, "application/json", "{}".getBytes());
    }

    private void storePhoto(HttpExchange exchange) throws IOException {
        final String body = postedBody(exchange);
        final String service = field(body, "service-id"), photo = field(body, "photo-bytes");
        if (service == null || photo == null) {
            badRequest(exchange);
            return;
        }
        photos.computeIfAbsent(service, id -> new CopyOnWriteArrayList<>()).add(Base64.getDecoder().decode(photo));
        respond(exchange, 200, "application/json", "{}".getBytes());
    }

    /** The details a winner of the service left from the device (name, email, phone), or null. */
    public List<String> userDetails(int serviceId, String deviceId) {
        return userDetails.getOrDefault(serviceId, Map.of()).get(deviceId);
    }

    /** The photos on the video board of the service. */
    public List<byte[]> photos(String serviceId) {
        return new ArrayList<>(photos.getOrDefault(serviceId, List.of()));
    }

    private static String postedBody(HttpExchange exchange) throws IOException {
        return "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
    }

    /** The string or integer value of a field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        final Matcher match = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))")
                .matcher(json);
        if (!match.find()) return null;
        if (match.group(2) != null) return match.group(2);
        final String text = match.group(1);
        final StringBuilder value = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    private static void badRequest(HttpExchange exchange) throws IOException {
        respond(exchange, 400, "text/plain", "Missing fields".getBytes());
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
