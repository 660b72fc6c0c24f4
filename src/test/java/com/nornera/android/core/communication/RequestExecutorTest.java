/*
 * Runs RequestExecutor against a stub server and raw sockets, recording each request's callbacks
 * and overview in an Outcome. send builds a builder that decodes the body as UTF-8 and returns the
 * controller at once, while call blocks until a callback arrives. The tests cover GET and POST
 * bodies, byte counts, handled versus unhandled failures, and a cancel that must suppress the late
 * answer.
 */
package com.nornera.android.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own server. The constructor below
     * declares Exception only because StubServer's constructor can throw.
     */
    private final StubServer server = new StubServer();

    public RequestExecutorTest() throws Exception {
    }
    @After
    public void stopServer() {
        server.stop();
    }

    /** Records the outcome of one request; counts every call, so a second one shows. */
    static class Outcome implements RequestListener<String> {
        /**
         * Opens on the first callback only. The calls counter is what exposes a second one.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile int calls;
        volatile String result;
        volatile NorneRaException error;
        volatile RequestOverview overview;

        @Override
        public void onRequestFinished(String result) {
            this.result = result;
            calls++;
            done.countDown();
        }

        @Override
        public void onRequestFailed(NorneRaException exception) {
            this.error = exception;
            calls++;
            done.countDown();
        }

        /**
         * Fails the test if no callback comes within 10 seconds, and returns this so calls can
         * chain.
         */
        Outcome await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static RequestController<String> send(String url, String method, String body, final Outcome outcome) {
        // Decodes the raw body as UTF-8 and stores the request overview on the outcome for later
        // byte and status checks.
        HttpRequestBuilder<String> builder = new HttpRequestBuilder<String>(new RestfulMethod(url, method), outcome) {
            @Override
            public String parseResponse(byte[] response) {
                return new String(response, StandardCharsets.UTF_8);
            }

            @Override
            public void onRequestOverview(RequestOverview overview) {
                outcome.overview = overview;
            }
        };
        // A null body leaves the request without one, which is how the GET calls are made.
        if (body != null) {
            builder.setBody(new SerializedData(body.getBytes(StandardCharsets.UTF_8), 1));
        }
        // Returns the controller immediately. The callbacks arrive later on the executor's side.
        return RequestExecutor.execute(builder);
    }

    private static Outcome call(String url, String method, String body) throws InterruptedException {
        Outcome outcome = new Outcome();
        send(url, method, body, outcome);
        return outcome.await();
    }

    @Test
    public void getAndPostAnswerWithTheBody() throws Exception {
        server.answer("/config", "{\"a\":1}");
        Outcome get = call(server.url("/config"), RestfulMethod.GET, null);
        Outcome post = call(server.url("/config"), RestfulMethod.POST, "{\"app_id\":\"x\"}");

        assertEquals("{\"a\":1}", get.result);
        assertEquals("{\"a\":1}", post.result);
        // The server logs each request as method and path, followed by the body when there is one.
        assertEquals("[GET /config, POST /config {\"app_id\":\"x\"}]", server.requests().toString());
        // 14 is the byte length of {"app_id":"x"}: braces 2, quoted key 8, colon 1, quoted value
        // 3.
        assertEquals(14, post.overview.getSentBytes());
        // 7 is the byte length of the answer {"a":1}.
        assertEquals(7, post.overview.getReceivedBytes());
        // The wait lets any duplicate callback arrive before asserting that exactly one was made.
        Thread.sleep(100);
        assertEquals(1, post.calls);
    }

    @Test
    public void serverErrorAndRefusedPortFail() throws Exception {
        // An HTTP 500 fails through onRequestFailed with an ordinary NorneRaException, and the
        // overview keeps the status.
        server.answer("/fail", 500, "oops");
        Outcome failed = call(server.url("/fail"), RestfulMethod.GET, null);
        assertNull(failed.result);
        assertFalse(failed.error instanceof NorneRaUnhandledException);
        assertEquals(500, failed.overview.getStatusCode());

        int port;
        // Binds an ephemeral port and closes it, leaving a port with no listener, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Outcome refused = call("http://127.0.0.1:" + port + "/", RestfulMethod.GET, null);
        // A refused connection is reported as NorneRaUnhandledException with status 0, since no
        // response ever arrived.
        assertTrue(refused.error instanceof NorneRaUnhandledException);
        assertEquals(0, refused.overview.getStatusCode());
    }

    @Test
    public void canceledRequestNeverReportsFinished() throws Exception {
        // A socket that accepts but does not answer holds the request open, so the cancel lands
        // mid-request.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Outcome outcome = new Outcome();
            RequestController<String> controller = send("http://127.0.0.1:" + silent.getLocalPort() + "/", RestfulMethod.GET, null, outcome);
            // accept returns only once the executor has connected, which guarantees the request is
            // in flight when cancel runs.
            try (Socket connection = silent.accept()) {
                controller.cancel();
                // the answer comes after the cancel
                OutputStream out = connection.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (java.io.IOException ignored) {
                // the canceled request may have closed the connection already
            }
            // No callback of either kind may follow a cancel, even with a complete 200 response
            // waiting on the socket.
            assertFalse(outcome.done.await(1, TimeUnit.SECONDS));
            assertFalse(controller.isActive());
            assertFalse(controller.isFinished());
            // After the cancel, the controller is neither active nor finished, while the
            // underlying request is marked finished.
            assertTrue(controller.getRequest().isFinished());
        }
    }
}
