package com.nornera.android.core.exception;

/**
 * An error of the SDK that it reports to its callers.
 */
public class NorneRaException extends Exception {

    public NorneRaException(String message) {
        super(message);
    }
}
