// Stand-in for the servers the code talks to (the com.nornera configuration, ad and tracking
// servers, the com.sollabex endpoints, the ad networks' image hosts): one small HTTP server on
// 127.0.0.1, on a free port. It answers each path with the status and body (text or bytes, such
// as an image) that the example or test gives it (404 for any other path) and records every
// request it gets.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** The address under which the ad SDKs' stand-ins put their images: {@code <imagesUrl>/<network>/...}. */
    public static String imagesUrl = "https://images.example";

    /** One request as the server got it. */
    public static class Request {
        public final String method;
        /** The path with its query, as sent. */
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @Override public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().toString(), body));
                requests.notifyAll();
            }
            byte[] answer = bodies.get(path);
            int status = answer == null ? 404 : statuses.get(path);
            byte[] bytes = answer == null ? new byte[0] : answer;
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Answers {@code path} with HTTP 200 and {@code body}. */
    public StubServer answer(String path, String body) {
        return answer(path, 200, body);
    }

    public StubServer answer(String path, int status, String body) {
        return answer(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public StubServer answer(String path, int status, byte[] body) {
        statuses.put(path, status);
        bodies.put(path, body);
        return this;
    }

    /** The server's address with {@code path} appended, e.g. {@code http://127.0.0.1:4711/config}. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Every request so far, in the order they came. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits up to {@code millis} until at least {@code count} requests came; gives them. */
    public List<Request> awaitRequests(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (requests) {
            while (requests.size() < count && System.currentTimeMillis() < end) {
                requests.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }
}
