package com.nornera.android.core.communication.util;

/**
 * An address and the HTTP method to call it with.
 */
public class RestfulMethod {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String url;
    private final String method;

    public RestfulMethod(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
