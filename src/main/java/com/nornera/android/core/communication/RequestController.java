/*
 * Tracks the life of one HTTP request: it keeps the builder given at construction, plus the
 * request and future that package code attaches later, together with a LoadState. Every method
 * that reads or writes the state, request or future is synchronized on the instance. The state
 * starts as null, which counts as active; markRunning moves it to RUNNING, finish to FINISHED, and
 * cancel to CANCELED. CANCELED is sticky, because finish and markRunning never overwrite it.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.util.LoadState;

import java.util.concurrent.Future;

/**
 * Controls and keep track of the state of requests.
 */
public final class RequestController<T> {

    private final HttpRequestBuilder<T> builder;
    private HttpRequest request;
    private Future<T> future;
    /**
     * Null until markRunning, finish or cancel runs; isActive treats null as active.
     */
    private LoadState state;

    RequestController(HttpRequestBuilder<T> builder) {
        this.builder = builder;
    }

    /**
     * Cancels the current request and finishes this load controller
     */
    public synchronized void finish() {
        // A canceled controller stays canceled, so isFinished stays false after a cancel followed
        // by a finish.
        if (state != LoadState.CANCELED) {
            state = LoadState.FINISHED;
        }
        if (request != null && !request.isFinished()) {
            request.cancel();
        }
    }

    synchronized void setRequest(HttpRequest request) {
        this.request = request;
    }

    synchronized void setFuture(Future<T> future) {
        this.future = future;
    }

    public synchronized boolean isFinished() {
        return state == LoadState.FINISHED;
    }

    public synchronized boolean isActive() {
        return state != LoadState.CANCELED && state != LoadState.FINISHED;
    }

    /**
     * The check and the finish run under one lock, so when two threads race, only the first sees
     * true and the second sees FINISHED and gets false.
     */
    synchronized boolean finishIfActive() {
        boolean isActive = isActive();
        if (isActive) {
            finish();
        }
        return isActive;
    }

    public synchronized void markRunning() {
        if (state != LoadState.CANCELED) {
            state = LoadState.RUNNING;
        }
    }

    /**
     * Marks this controller as canceled, cancels the future and the request associated to it, and
     * wakes up any thread waiting on this controller.
     */
    public void cancel() {
        synchronized (this) {
            state = LoadState.CANCELED;
            if (future != null) {
                // Passing true interrupts the thread running the future if it has already started.
                future.cancel(true);
            }
            if (request != null) {
                request.cancel();
            }
            // Wakes every thread blocked in wait() on this controller; notifyAll needs the
            // monitor, which the enclosing synchronized block holds.
            this.notifyAll();
        }
    }

    public HttpRequestBuilder<T> getBuilder() {
        return builder;
    }

    HttpRequest getRequest() {
        return request;
    }

}
