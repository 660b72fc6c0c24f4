/*
 * Records one HTTP call when HttpRequest.execute ends, whether or not it succeeded: its URL,
 * method, status, byte counts and duration.
 */
package com.nornera.android.core.communication;

/**
 * What one request sent and got.
 */
public class RequestOverview {

    private final String url;
    private final String method;
    private final int statusCode;
    /**
     * Length of the body sent; 0 for a request without a body.
     */
    private final long sentBytes;
    private final long receivedBytes;
    /**
     * Time from the start of execute to its end, with nanoseconds truncated to whole milliseconds.
     */
    private final long durationMillis;

    public RequestOverview(String url, String method, int statusCode, long sentBytes, long receivedBytes,
                           long durationMillis) {
        this.url = url;
        this.method = method;
        this.statusCode = statusCode;
        this.sentBytes = sentBytes;
        this.receivedBytes = receivedBytes;
        this.durationMillis = durationMillis;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The answer's HTTP status, or 0 when none came.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
