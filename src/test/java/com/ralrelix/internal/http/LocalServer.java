package com.ralrelix.internal.http;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on the loopback address for tests: records each request and answers with {@link #status}. */
public final class LocalServer implements AutoCloseable {
    public record Request(String method, String path, String authorization, String body) {
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Status of the answers: a 2xx echoes the request's body (or its method when empty), others answer "failed N". */
    public volatile int status = 200;
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Authorization"), body));
            int code = status;
            byte[] answer = (code >= 300 ? "failed " + code : body.isEmpty() ? exchange.getRequestMethod() : body)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
