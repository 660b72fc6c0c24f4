/*
 * Performs one blocking HTTP call and records what it sent and received. execute opens the
 * connection, writes an optional JSON body and reads the answer. In a finally block it builds the
 * RequestOverview, marks the request finished and disconnects. cancel may run on another thread:
 * it sets a flag that execute checks once the connection is open, and it disconnects any open
 * connection so that a blocked call fails.
 */
package com.nornera.android.core.communication.requests;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.NorneRaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP call over HttpURLConnection. execute() blocks, so it runs off the main thread.
 */
public class HttpRequest {

    /**
     * Used for both connecting and reading, so each blocking step gives up after 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(30);

    private final RestfulMethod method;
    private final SerializedData body;
    /**
     * Volatile so that cancel on another thread sees the connection that execute opened.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean finished;
    private volatile boolean canceled;
    private RequestOverview overview;

    public HttpRequest(RestfulMethod method, SerializedData body) {
        this.method = method;
        this.body = body;
    }

    /**
     * Sends the request and gives the answer's body. An answer whose status is not 2xx throws a
     * NorneRaException; a connection that fails or is canceled throws an IOException.
     */
    public byte[] execute() throws IOException, NorneRaException {
        long start = System.nanoTime();
        // A null body sends nothing and counts as 0 bytes sent.
        byte[] sent = body == null ? new byte[0] : body.getData();
        byte[] received = new byte[0];
        // Stays 0 when the call fails before any answer, which the overview reports as no status.
        int status = 0;
        try {
            connection = (HttpURLConnection) new URL(method.getUrl()).openConnection();
            // Checked once the connection exists, so a cancel that came earlier, with nothing to
            // disconnect, still stops the request.
            if (canceled) {
                throw new IOException("Request canceled");
            }
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.getMethod());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sends the known length as Content-Length instead of
                // buffering the body.
                connection.setFixedLengthStreamingMode(sent.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(sent);
                }
            }
            status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null;
            // read turns null into an empty body.
            received = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Statuses of 1xx and 3xx also throw here; the body read above still counts in the
            // overview.
            if (status < 200 || status >= 300) {
                throw new NorneRaException("HTTP " + status + " from " + method.getUrl());
            }
            return received;
        } finally {
            // Runs on return and on every exception, so once execute ends, getOverview is no
            // longer null.
            overview = new RequestOverview(method.getUrl(), method.getMethod(), status, sent.length,
                    received.length, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
            finished = true;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Closes the connection, so that a running execute() fails.
     */
    public void cancel() {
        canceled = true;
        HttpURLConnection running = connection;
        if (running != null) {
            running.disconnect();
        }
    }

    /**
     * What the request sent and got; null until it finished.
     */
    public RequestOverview getOverview() {
        return overview;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the test > 0 also stops on a read of 0
                // bytes.
                for (int n; (n = input.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
