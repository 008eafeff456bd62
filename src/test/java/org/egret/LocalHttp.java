/*
 * Runs a JDK HttpServer on loopback for a test: answer registers a fixed status and body per path,
 * url builds addresses on the bound port, requests collects what arrived, and close stops it. Each
 * handler reads the whole request body, appends one record line, then sends the canned answer.
 */
package org.egret;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 for tests: fixed answers by path, and a record of each request as
 * "METHOD /path?query headers-of-interest body".
 */
public final class LocalHttp implements AutoCloseable {
    /**
     * Synchronized because handlers append from pool threads while the test thread reads.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public LocalHttp() throws IOException {
        // Port 0 lets the system pick a free port; url reads the real one back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public LocalHttp answer(String path, int status, String body) {
        return answer(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalHttp answer(String path, int status, byte[] body) {
        // HttpServer matches contexts by path prefix, and creating the same path twice throws
        // IllegalArgumentException.
        server.createContext(path, exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream stream = exchange.getRequestBody()) {
                stream.transferTo(in);
            }
            // Only X-Game is recorded, giving for example "GET /a?b=1 X-Game:g body"; with an
            // empty body the line ends in a space.
            String game = exchange.getRequestHeaders().getFirst("X-Game");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (game != null ? " X-Game:" + game : "") + " " + in.toString(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().add("X-Answer", "yes");
            // The length is the byte count of the body, which the output then writes in full.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return this;
    }

    @Override
    public void close() {
        // Delay 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
