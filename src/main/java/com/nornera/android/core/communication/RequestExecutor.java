/*
 * Submits each request to a shared pool of daemon threads and returns a RequestController for it.
 * On the worker thread, the request runs and the builder parses its body. The builder then gets
 * the request's overview, and after that the listener gets either the result or the error.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests off the main thread, each kept by its RequestController. The listener hears of a
 * request once, on the request's thread, unless the controller was canceled before.
 */
public final class RequestExecutor {

    /**
     * A cached pool starts threads as needed and reuses idle ones; as daemons they do not keep the
     * process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NorneRa-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    private RequestExecutor() {
    }

    public static <T> RequestController<T> execute(final HttpRequestBuilder<T> builder) {
        final RequestController<T> controller = new RequestController<>(builder);
        final HttpRequest request = builder.build();
        controller.setRequest(request);
        controller.setFuture(executor.submit(new Callable<T>() {
            @Override
            public T call() {
                controller.markRunning();
                T result = null;
                NorneRaException error = null;
                try {
                    result = builder.parseResponse(request.execute());
                } catch (NorneRaException e) {
                    error = e;
                } catch (Exception e) {
                    // Any other failure, such as an IOException or a JSON error in parseResponse,
                    // is wrapped, so onRequestFailed receives a NorneRaException.
                    error = new NorneRaUnhandledException(e);
                }
                // The overview is passed on after success and failure alike, and before the
                // listener is called.
                builder.onRequestOverview(request.getOverview());
                RequestListener<T> listener = builder.getListener();
                // With no listener the request still runs, and its result is only returned through
                // the future.
                if (controller.finishIfActive() && listener != null) {
                    if (error == null) {
                        listener.onRequestFinished(result);
                    } else {
                        listener.onRequestFailed(error);
                    }
                }
                return result;
            }
        }));
        return controller;
    }
}
