/*
 * Exercises the runtime's HTTP requests, downloads, websockets and stat report through the entry
 * points the native engine calls, then checks what the recorded engine received. HTTP cases run
 * against a LocalHttp server that answers fixed paths and logs each request as one line. Websocket
 * cases run against the in-process EchoServer below. Each test calls startEngine before its first
 * request, and engineGot returns the recorded engine line that starts with the given prefix.
 */
package org.egret.egretframeworknative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.egret.LocalHttp;
import org.egret.RuntimeTestBase;
import org.egret.android.util.FileUtil;
import org.egret.android.util.Md5Util;
import org.egret.android.websocket.jni.JniShell;
import org.egret.runtime.net.HttpRequest;
import org.egret.runtime.net.RequestListener;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;

/** HTTP and websockets for the engine (closed by destroy), and the stat report. */
public class NetTest extends RuntimeTestBase {

    @Test
    public void engineRequestsTextAndBinaryWithHeadersAndProgress() throws Exception {
        // answer maps a path to a status and a body, and try-with-resources shuts the server at
        // the end of the test.
        try (LocalHttp http = new LocalHttp().answer("/text", 200, "hello").answer("/missing", 404, "no")) {
            startEngine();
            // Arguments are request id, URL, headers as JSON, method, body and a binary flag;
            // false here means the reply comes back through requestCallback as text.
            org.egret.runtime.net.JniShell.request(1, http.url("/text?q=1"), "{\"X-Game\":\"g1\"}", "GET", null, false);
            assertEquals("requestCallback(1, 0, hello)", engineGot("requestCallback(1"));
            // The response headers reach the engine as one JSON object, which includes the header
            // LocalHttp puts on its replies.
            assertTrue(engineGot("responseHeaderCallback(1").contains("\"X-answer\":\"yes\""));
            // Progress is reported as finished and total bytes, so the five-byte "hello" gives 5
            // of 5.
            assertEquals("progressCallback(1, 5, 5)", engineGot("progressCallback(1"));
            // The server logs the method, the path with its query, then each header as name:value
            // followed by a space, which is why the line ends in a space.
            assertEquals("GET /text?q=1 X-Game:g1 ", http.requests.get(0));

            // An empty header string is accepted, and the binary flag true routes the reply
            // through requestBinaryCallback, where byte arrays print as b"...".
            org.egret.runtime.net.JniShell.request(2, http.url("/text"), "", "POST", "body".getBytes(), true);
            assertEquals("requestBinaryCallback(2, 0, b\"hello\")", engineGot("requestBinaryCallback(2"));
            // With no headers sent, the logged POST line is the method, the path and then the
            // body.
            assertEquals("POST /text body", http.requests.get(1));

            // Header text that is not JSON does not stop the request; the 404 comes back as code 1
            // with an error string naming the status and the URL.
            org.egret.runtime.net.JniShell.request(3, http.url("/missing"), "not json", "GET", null, false);
            assertEquals("requestCallback(3, 1, HttpRequest:error:404 expected: request " + http.url("/missing") + ")",
                    engineGot("requestCallback(3"));
        }
    }

    /**
     * Downloads are checked against an expected MD5: a match keeps the file and reports 0, a
     * mismatch reports 1 and leaves no file behind.
     */
    @Test
    public void downloadKeepsFileOnlyWhenMd5Matches() throws Exception {
        try (LocalHttp http = new LocalHttp().answer("/file", 200, "content")) {
            startEngine();
            // Directory d does not exist yet, so a passing test shows that download creates the
            // missing parent folder.
            File good = new File(tmp.getRoot(), "d/good.bin");
            File bad = new File(tmp.getRoot(), "d/bad.bin");
            org.egret.runtime.net.JniShell.download(4, http.url("/file"), good.getAbsolutePath(), Md5Util.md5("content"));
            assertEquals("downloadCallback(4, 0)", engineGot("downloadCallback(4"));
            assertEquals("content", FileUtil.readFile(good));
            org.egret.runtime.net.JniShell.download(5, http.url("/file"), bad.getAbsolutePath(), Md5Util.md5("other"));
            assertEquals("downloadCallback(5, 1)", engineGot("downloadCallback(5"));
            assertFalse(bad.exists());

            // A one-element array lets the anonymous listener store a result that the test reads
            // afterwards.
            String[] got = {null};
            // Builder with setMd5 hands the body to onData when the hash matches, and hands an
            // error string to onError otherwise.
            new HttpRequest.Builder(http.url("/file")).setMd5(Md5Util.md5("content")).setListener(new RequestListener() {
                public void onProgress(int finishedSize, int totalSize) {
                }

                public void onError(String error) {
                    got[0] = error;
                }

                public void onData(byte[] data) {
                    got[0] = new String(data, StandardCharsets.UTF_8);
                }

                public void onResponseHeader(String responseHeader) {
                }
            }).build().start();
            // This check runs straight after start with no wait, so it relies on the listener
            // having already been called by the time start returns.
            assertEquals("content", got[0]);
        }
    }

    /**
     * Echoes text back with an "echo:" prefix and binary frames unchanged; binding to port 0 lets
     * the system pick a free port, which getPort then returns.
     */
    static class EchoServer extends WebSocketServer {
        /**
         * Counted down in onStart, so a test that awaits it knows the server is already listening.
         */
        final CountDownLatch started = new CountDownLatch(1);

        EchoServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        public void onMessage(WebSocket conn, String message) {
            conn.send("echo:" + message);
        }

        public void onMessage(WebSocket conn, ByteBuffer message) {
            conn.send(message);
        }

        public void onError(WebSocket conn, Exception ex) {
        }

        public void onStart() {
            started.countDown();
        }
    }

    @Test
    public void websocketOpensEchoesAndCloses() throws Exception {
        EchoServer server = new EchoServer();
        server.start();
        server.started.await();
        try {
            startEngine();
            // The first argument is the socket id that the engine callbacks carry, 1 here.
            JniShell.websocket_open(1, "ws://127.0.0.1:" + server.getPort() + "/");
            engineGot("websocket_onopen(1)");
            JniShell.websocket_send(1, "hi");
            engineGot("websocket_onmessage(1, echo:hi)");
            JniShell.websocket_send(1, "ab".getBytes(StandardCharsets.UTF_8));
            engineGot("websocket_onmessage(1, b\"ab\")");
            JniShell.websocket_close(1);
            // A close requested by the client reaches the engine as onclose with code 0 and a
            // reason.
            engineGot("websocket_onclose(1, 0, ");
            JniShell.websocket_open(2, "ws://127.0.0.1:" + server.getPort() + "/");
            engineGot("websocket_onopen(2)");
            // Socket 2 is left open on purpose, so the check below shows that destroying the
            // engine closes every websocket still open on the server side.
            engine.game_engine_destory();
            until(() -> server.getConnections().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void websocketErrorsReachEngine() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket straight away yields a local port with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        startEngine();
        JniShell.websocket_open(2, "ws://127.0.0.1:" + closedPort + "/");
        // A connection that never opens reaches the engine as onerror with CANNOT_CONNECT.
        engineGot("websocket_onerror(2, CANNOT_CONNECT)");
        // An http scheme is refused before any connection is attempted and shows up as a JSON
        // error with code 999999.
        JniShell.websocket_open(3, "http://127.0.0.1/");
        assertTrue(engineGot("websocket_onerror(3").startsWith("websocket_onerror(3, {\"code\":999999,"));
    }

    @Test
    public void statReportIsEncryptedAndPostedToTheKeyedUrl() throws Exception {
        try (LocalHttp http = new LocalHttp().answer("/stat", 200, "ok")) {
            String url = http.url("/stat");
            // startEngine takes property name and value pairs; the key is the MD5 of the URL
            // followed by a fixed suffix, and a matching key lets the reporter post to that URL.
            startEngine("egret.runtime.egretServerUrl", url, "egret.runtime.egretServerUrlKey", Md5Util.md5(url + "SALT_PLACEHOLDER"));
            until(() -> !http.requests.isEmpty());
            String body = http.requests.get(0);
            assertTrue(body.startsWith("POST /stat runtime="));
            // The body is runtime= followed by URL-safe Base64, so - and _ are mapped back to +
            // and / before decoding.
            byte[] cipher = Base64.decode(body.substring("POST /stat runtime=".length()).replace('-', '+').replace('_', '/'), Base64.NO_WRAP);
            assertTrue(cipher.length > 0 && cipher.length % 128 == 0);

            RuntimeStatReporter reporter = new RuntimeStatReporter();
            // With a key that does not match, the reporter keeps its own statUrl and does not take
            // the local server's URL.
            reporter.setServerUrl(url, "not the key");
            assertFalse(reporter.statUrl.contains("127.0.0.1"));
        }
    }
}
