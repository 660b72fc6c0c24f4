package com.nornera.android.core.exception;

/**
 * Wraps an unexpected throwable, so that callers can tell it from the errors the SDK expects.
 */
public class NorneRaUnhandledException extends NorneRaException {

    public NorneRaUnhandledException(Throwable cause) {
        super(String.valueOf(cause));
        initCause(cause);
    }
}
