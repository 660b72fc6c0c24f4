package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Gets the outcome of a request: one of the two calls, once, on the request's thread.
 */
public interface RequestListener<T> {

    void onRequestFinished(T result);

    void onRequestFailed(NorneRaException exception);
}
