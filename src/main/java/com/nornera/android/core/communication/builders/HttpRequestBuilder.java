package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.SerializedData;

/**
 * Describes a request: where it goes, what it sends, who gets its outcome, and how its answer
 * becomes the result. RequestExecutor runs it.
 */
public class HttpRequestBuilder<T> {

    private final RestfulMethod method;
    private final RequestListener<T> listener;
    private SerializedData body;

    public HttpRequestBuilder(RestfulMethod method, RequestListener<T> listener) {
        this.method = method;
        this.listener = listener;
    }

    public HttpRequestBuilder<T> setBody(SerializedData body) {
        this.body = body;
        return this;
    }

    public RequestListener<T> getListener() {
        return listener;
    }

    public HttpRequest build() {
        return new HttpRequest(method, body);
    }

    /**
     * Turns the answer's body into the result; the result of a request whose listener takes
     * nothing (Void) is null.
     */
    public T parseResponse(byte[] response) throws Exception {
        return null;
    }

    /**
     * Gets what each request sent and got, before its listener is called.
     */
    public void onRequestOverview(RequestOverview overview) {
    }
}
